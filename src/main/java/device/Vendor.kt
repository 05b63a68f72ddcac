/*
 * Vendors with battery guides; toString lower-cases the name, so HUAWEI gives "huawei".
 */
package device

/** Device makers with a battery guide of their own; the name is matched against the build's brand. */
enum class Vendor {
    SAMSUNG, HUAWEI, ONEPLUS;

    override fun toString(): String = name.lowercase()
}

/*
 * Encodes the UTF-8 bytes, so the result holds only letters, digits, '-' and '_', with no '='
 * padding or line breaks; a null packageNo throws.
 */
package app.data;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Encodes a package number for the package_no table, as URL-safe Base64 without padding. */
public class PackageNumberEncoder {
    public static String encode(String packageNo) {
        return Base64.encodeToString(packageNo.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}

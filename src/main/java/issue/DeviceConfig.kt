package issue

/** What this device's system does to the app. */
open class DeviceConfig {
    companion object {
        /**
         * Status of the system's unused-app restrictions (permission auto-reset): -1 while not
         * known yet, 1 when the device has no such feature, 2 when it is disabled for the app.
         */
        @JvmField
        var autoResetStatus: Int = -1
    }
}

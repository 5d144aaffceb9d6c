package com.renlalio.trident.app.util

import com.renlalio.trident.app.oscompatibility.OsCompatibilityStatus

/**
 * Answers whether this phone's OS version is one the app does not support.
 */
object DeviceOSVersionUtil {

    /**
     * True when the stored result of the OS compatibility check is INCOMPATIBLE.
     */
    fun isUnsupportedOsVersion(): Boolean =
        OsCompatibilityStatus.storedStatus == OsCompatibilityStatus.INCOMPATIBLE
}

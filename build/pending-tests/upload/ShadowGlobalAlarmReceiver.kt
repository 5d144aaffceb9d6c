package com.renlalio.trident.app.upload

import com.renlalio.trident.app.services.clock.GlobalAlarmReceiver
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Robolectric creates every receiver of the manifest when the test Application starts;
 * GlobalAlarmReceiver loads "jlzaicxcpn" in its static initializer, which is not here.
 * These tests never deliver it a broadcast.
 */
@Implements(GlobalAlarmReceiver::class)
class ShadowGlobalAlarmReceiver {
    companion object {
        @JvmStatic
        @Implementation
        fun __staticInitializer__() {
        }
    }
}

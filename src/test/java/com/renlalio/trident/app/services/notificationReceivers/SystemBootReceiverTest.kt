/*
 * Sends a boot-completed broadcast to the application and checks that it ends in a start request
 * for MobileManagerService with the foreground-start action. The shadow application records that
 * request, and it is read back as the next started service.
 */
package com.renlalio.trident.app.services.notificationReceivers

import android.content.ComponentName
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.renlalio.trident.app.services.mobileService.MobileManagerService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class SystemBootReceiverTest {
    @Test
    fun bootCompletedStartsTheForegroundService() {
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // The receiver runs on the main looper, so until the looper is idled no start request has
        // been recorded.
        ShadowLooper.idleMainLooper()

        val started = shadowOf(app).nextStartedService
        assertEquals(ComponentName(app, MobileManagerService::class.java), started.component)
        assertEquals("com.renlalio.trident.action.START_FOREGROUND", started.action)
    }
}

package com.renlalio.trident.app

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.freestylelibre3.app.gb.R
import com.renlalio.trident.app.startup.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The README's start (J1): the manifest's Application and the launcher activity, as the host starts
 * them, with the local server and the licence stand-in; prints what the app shows. The licence is
 * refused, so the splash shows its licence error once its logo animation has ended, and OK closes it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TridentMainApplication::class)
class AppStartTest {
    @Test
    fun start() {
        println("[start] local server on ${TestServer.server.url()}")
        println("[start] Application: ${RuntimeEnvironment.getApplication().javaClass.name}")
        // The host shows the splash's window, so that its logo animation plays to its end.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true")
        val splash = try {
            Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        } finally {
            System.clearProperty("robolectric.areWindowsMarkedVisible")
        }
        val end = System.currentTimeMillis() + 20_000
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        println("[start] ${SplashActivity::class.java.simpleName} shows: $message")
        assertEquals(splash.getString(R.string.licenseCheckFailed), message)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(splash.isFinishing)
    }
}

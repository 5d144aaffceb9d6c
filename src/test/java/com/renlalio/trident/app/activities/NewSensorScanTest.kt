package com.renlalio.trident.app.activities

import android.content.DialogInterface
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.viewpager2.widget.ViewPager2
import com.freestylelibre3.app.gb.R
import com.google.android.material.navigation.NavigationView
import com.renlalio.trident.app.TestServer
import com.renlalio.trident.app.core.alarms.TridentMainViewModel
import com.renlalio.trident.app.idleMainLooperUntil
import com.renlalio.trident.app.openMainActivity
import com.renlalio.trident.app.sensorapply.viewmodel.NewSensorScanViewModel
import com.renlalio.trident.app.startup.Bootstrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Start new sensor in the main activity, from the agreements a new user accepts first to a tag held to the phone on the scan screen. */
@RunWith(RobolectricTestRunner::class)
class NewSensorScanTest {
    /**
     * J16/J17: the apply screen's Next shows the scan screen, with its scan help, whose tag goes to
     * ServiceAdaptor.activateDevice. That adaptor is hidden code, whose plain stand-in answers null: the
     * view model's cast of the answer throws on the main thread, and the screen stays as it is, taking
     * no further tag.
     */
    @Test
    fun aTagHeldToThePhoneOnTheScanScreenGoesToTheActivation() {
        TestServer.server
        val activity = openMainActivity().get()
        val nav = Navigation.findNavController(activity, R.id.nav_host_fragment)
        idleMainLooperUntil(10_000) { activity.findViewById<ViewPager2>(R.id.welcomeViewPager)?.adapter?.itemCount == 4 }
        activity.onNavigationItemSelected(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.navigation_item_start_new_sensor))
        // A new user's first sensor asks for the downloaded terms of use, privacy notice and phone warnings.
        idleMainLooperUntil(15_000) { activity.findViewById<WebView>(R.id.webview)?.let { shadowOf(it).lastLoadedUrl }?.endsWith("/index.html") == true }
        activity.findViewById<View>(R.id.btnAccept).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<CheckBox>(R.id.checkBox)!!.performClick()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMainLooperUntil(15_000) { nav.currentDestination?.id == R.id.privacyNoticeAcceptanceFragment && activity.findViewById<View>(R.id.btnAccept).isEnabled }
        activity.findViewById<View>(R.id.btnAccept).performClick()
        idleMainLooperUntil(15_000) { activity.findViewById<View>(R.id.btnPhoneWarningsNext)?.isEnabled == true }
        activity.findViewById<View>(R.id.btnPhoneWarningsNext).performClick()
        idleMainLooperUntil { nav.currentDestination?.id == R.id.newSensorApplyFragment }
        activity.findViewById<View>(R.id.nextBtn).performClick()
        idleMainLooperUntil { nav.currentDestination?.id == R.id.newSensorScanFragment && activity.findViewById<View>(R.id.helpItemTitleScanSensorLabel) != null }

        val thrown = mutableListOf<Throwable>()
        Thread.currentThread().uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> thrown += e }
        val nfc = shadowOf(NfcAdapter.getDefaultAdapter(activity))
        val tag = Tag.createMockTag(byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8), intArrayOf(5), arrayOf(Bundle()), 0L)
        nfc.dispatchTagDiscovered(tag)
        idleMainLooperUntil { thrown.isNotEmpty() }
        // Thrown where activateDevice's answer is read as the activation response.
        assertTrue(thrown.single() is NullPointerException)
        assertEquals(NewSensorScanViewModel::class.java.name, thrown.single().stackTrace[0].className)
        assertEquals("activateLibre3", thrown.single().stackTrace[0].methodName)
        nfc.dispatchTagDiscovered(tag)
        idleMainLooperUntil { true }
        assertEquals(1, thrown.size)
        assertEquals(R.id.newSensorScanFragment, nav.currentDestination?.id)
        assertTrue(nfc.isInReaderMode)

        // The scan screen's pause asks the activity to end reader mode.
        ViewModelProvider(activity, Bootstrapper.tridentMainViewModelFactory)[TridentMainViewModel::class.java].disableNfc()
        idleMainLooperUntil { !nfc.isInReaderMode }
    }
}

package com.renlalio.trident.app.activities

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.freestylelibre3.app.gb.R
import com.renlalio.trident.app.account.AccountTestKit
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.openMainActivity
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.upload.libreView.DisableConnectedAppsAndSignOut
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ForcedSignOutTest {
    /**
     * J14: the upload worker, told by the server that the account is disabled (status 20), sends DisableConnectedAppsAndSignOut
     * on the bus; the main screen shows its notice, which cannot be cancelled, and sets the landing screen as the start.
     */
    @Test
    fun disableAccountEventShowsItsDialog() {
        AccountTestKit.loadConfig()
        StartUpNavigator.setStartUpStage(StartUpNavigator.StartUpStage.NavigateSensorResults)
        val activity = openMainActivity().get()
        EventBus.getInstance().sendEvent(DisableConnectedAppsAndSignOut())
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(activity.getString(R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        assertEquals(StartUpNavigator.StartUpStage.LandingScreen, StartUpNavigator.getStartUpStage())
    }
}

package com.renlalio.trident.app.activities

import com.renlalio.trident.app.account.AccountTestKit
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.upload.libreView.DisableConnectedAppsAndSignOut
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ForcedSignOutTest {
    /** J14: the server's disable-account event shows the main screen's notice, which cannot be cancelled, and sets the landing screen. */
    @Test
    fun disableAccountEventShowsItsDialog() {
        AccountTestKit.loadConfig()
        StartUpNavigator.setStartUpStage(StartUpNavigator.StartUpStage.NavigateSensorResults)
        Robolectric.buildActivity(TridentMainActivity::class.java).setup()
        EventBus.getInstance().sendEvent(DisableConnectedAppsAndSignOut())
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(StartUpNavigator.StartUpStage.LandingScreen, StartUpNavigator.getStartUpStage())
    }
}

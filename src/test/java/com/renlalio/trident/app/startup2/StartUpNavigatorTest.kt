/*
 * Checks the start-up navigator's stored stage and its choice of start screen. With no stage
 * stored, getStartUpStage falls back to LoadingAppConfig and also stores it, as the following read
 * shows. Without an account login, resolveStartDestination picks the terms-of-use acceptance
 * screen while a terms update is pending and the new-sensor apply screen otherwise.
 */
package com.renlalio.trident.app.startup2

import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.agreements.AgreementsManager
import com.renlalio.trident.app.startup2.StartUpNavigator.StartUpStage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartUpNavigatorTest {
    @Test
    fun withNoStoredStageTheStartIsLoadingTheConfigurationAndThatIsStored() {
        StartUpNavigator.setStartUpStage(null)
        assertEquals(null, StartUpNavigator.readStartUpStage())

        assertEquals(StartUpStage.LoadingAppConfig, StartUpNavigator.getStartUpStage())
        assertEquals(StartUpStage.LoadingAppConfig, StartUpNavigator.readStartUpStage())
    }

    @Test
    fun withoutSensorOrAccountTheStartIsTheTermsUpdateOrTheSensorApplyScreen() {
        AccountManager.setAccountLoginInfo(null)
        AgreementsManager.termsOfUseAgreementUpdate = true
        assertEquals("termsOfUseAcceptanceFragment", StartUpNavigator.resolveStartDestination())
        AgreementsManager.termsOfUseAgreementUpdate = false
        assertEquals("newSensorApplyFragment", StartUpNavigator.resolveStartDestination())
    }
}

package com.renlalio.trident.app.services.notificationReceivers

import android.content.Intent
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.account.AccountTestKit
import com.renlalio.trident.app.agreements.AgreementsManager
import com.renlalio.trident.app.core.alarms.model.UpdateAgreements
import com.renlalio.trident.app.idleMainLooperUntil
import com.renlalio.trident.app.startup.Bootstrapper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowStatFs
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PeriodicTaskReceiverTest {
    private val server get() = AccountTestKit.server

    /** Runs the daily broadcast a day after the last check and waits until the check is done. */
    private fun dailyCheck() {
        AgreementsManager.agreementsUpdatedDate = System.currentTimeMillis() - 25 * 3600_000L
        PeriodicTaskReceiver().onReceive(TridentMainApplication.application, Intent())
        idleMainLooperUntil(15_000) { !AgreementsManager.isAgreementUpdatedOlderThan24Hrs() && !UpdateAgreements.isInProgress() }
    }

    @Before
    fun setUp() {
        // The host's part: a phone has free storage, which the agreement download checks first (the labeling service may hold an earlier test's files folder).
        ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000)
        // As in a new process: no check left running and no screen's observer from an earlier test in this JVM.
        UpdateAgreements.updateAgreementsStage = UpdateAgreements.UpdateAgreementsStage.Idle
        AgreementsManager.observeDocumentUpdates {}
        AccountTestKit.loadConfig()
        // Bootstrapper keeps the preferences of the first test's Application: no sensor from an earlier test.
        Bootstrapper.sharedPreferences.edit().clear().commit()
    }

    /** J7: the daily check asks for the Terms of Use again when the server has a newer version, not for the same one. */
    @Test
    fun dailyCheckAsksAgainOnlyForANewerTermsOfUse() {
        runBlocking { AgreementsManager.runCheckAgreements() }
        AgreementsManager.termsOfUseAgreementUpdate = false
        val current = server.versions.getValue("TermsOfUse")

        dailyCheck()
        assertEquals(current, AgreementsManager.termsOfUseAgreementInfo!!.version)
        assertFalse(AgreementsManager.termsOfUseAgreementUpdate)

        server.versions["TermsOfUse"] = current + 1
        dailyCheck()
        assertEquals(current + 1, AgreementsManager.termsOfUseAgreementInfo!!.version)
        assertTrue(AgreementsManager.termsOfUseAgreementUpdate)
    }

    /** J7: while the sensor that the app started is still running, a day-old check does not look for new agreements. */
    @Test
    fun dailyCheckWaitsWhileASensorRuns() {
        Bootstrapper.setSensorEndingAt(Date(), 20160)
        AgreementsManager.agreementsUpdatedDate = System.currentTimeMillis() - 25 * 3600_000L
        val requests = server.requests.size
        runBlocking { AgreementsManager.checkAgreements() }
        assertEquals(requests, server.requests.size)
        assertTrue(AgreementsManager.isAgreementUpdatedOlderThan24Hrs())
        Bootstrapper.sharedPreferences.edit().remove("SENSOR_ENDING_AT").commit()
    }
}

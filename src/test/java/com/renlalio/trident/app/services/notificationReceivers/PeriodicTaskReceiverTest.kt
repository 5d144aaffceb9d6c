package com.renlalio.trident.app.services.notificationReceivers

import android.content.Intent
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.account.AccountTestKit
import com.renlalio.trident.app.agreements.AgreementsManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PeriodicTaskReceiverTest {
    private val server get() = AccountTestKit.server

    /** J7: the daily check does nothing within 24 hours of the last one; after that it finds the server's newer Terms of Use. */
    @Test
    fun dailyCheckFindsANewerTermsOfUse() {
        AccountTestKit.loadConfig()
        runBlocking { AgreementsManager.runCheckAgreements() }
        AgreementsManager.termsOfUseAgreementUpdate = false
        val newer = server.versions.getValue("TermsOfUse") + 1
        server.versions["TermsOfUse"] = newer

        val requests = server.requests.size
        runBlocking { AgreementsManager.checkAgreements() }
        assertEquals(requests, server.requests.size)

        AgreementsManager.agreementsUpdatedDate = System.currentTimeMillis() - 25 * 3600_000L
        PeriodicTaskReceiver().onReceive(TridentMainApplication.application, Intent())
        val end = System.currentTimeMillis() + 15_000
        while (AgreementsManager.termsOfUseAgreementInfo?.version != newer && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(newer, AgreementsManager.termsOfUseAgreementInfo!!.version)
        assertTrue(AgreementsManager.termsOfUseAgreementUpdate)
        assertFalse(AgreementsManager.isAgreementUpdatedOlderThan24Hrs())
    }
}

package com.renlalio.trident.app.agreements.viewmodel

import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.account.AccountTestKit
import com.renlalio.trident.app.account.AccountTestKit.recorder
import com.renlalio.trident.app.account.LibreAccountLoginHandler.LoginResult
import com.renlalio.trident.app.agreements.AgreementsManager
import com.renlalio.trident.app.agreements.AgreementsManager.AgreementsStage
import com.renlalio.trident.app.agreements.HipaaConsent
import com.renlalio.trident.app.agreements.viewmodel.AgreementsViewModel.HipaaEvent
import com.renlalio.trident.app.agreements.viewmodel.AgreementsViewModel.PhoneWarningsEvent
import com.renlalio.trident.app.agreements.viewmodel.AgreementsViewModel.PrivacyNoticeEvent
import com.renlalio.trident.app.agreements.viewmodel.AgreementsViewModel.ResearchEvent
import com.renlalio.trident.app.agreements.viewmodel.AgreementsViewModel.TermsOfUseEvent
import com.renlalio.trident.app.sensorapply.state.SensorApplyStore
import com.renlalio.trident.app.startup2.StartUpNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Exercises AgreementsViewModel's accept and decline actions. It checks the event each action
 * emits and the state left behind in AccountManager, AgreementsManager and StartUpNavigator.
 * Before every test the configuration is loaded and the shared sensor-apply stage is reset to
 * Idle, because some tests set it to NavigateTermsOfUseNotice. Each test attaches recorders to the
 * model's event streams before calling the action, and await yields the event the stream
 * delivered. Signed-in tests create a fresh account under a unique email and log in through the
 * kit, so the test server holds a live token for that session.
 */
@RunWith(RobolectricTestRunner::class)
class AgreementsViewModelTest {
    @Before
    fun setUp() {
        AccountTestKit.loadConfig()
        SensorApplyStore.setNewSensorApplyStage(SensorApplyStore.ApplyStage.Idle)
    }

    /**
     * Returns the session token so a test can later check that the server dropped it. The login
     * flow's last result must be SuccessResult. The !! operators fail the test if no login info or
     * token was stored.
     */
    private fun signIn(): String {
        val email = AccountTestKit.uniqueEmail("agree")
        AccountTestKit.addAccount(email, "Secret-1")
        assertEquals(LoginResult.SuccessResult, AccountTestKit.login(email, "Secret-1").last())
        return AccountManager.getAccountLoginInfo()!!.userToken!!
    }

    /**
     * J6, first run without an account: each acceptance is recorded and leads to the next notice, then to account creation.
     * The built-in settings make research optional (so its notice is due until answered) and leave HIPAA off, so the
     * privacy notice leads to the research notice and that to the phone warnings.
     */
    @Test
    fun acceptingEachAgreementRecordsItAndRoutesOn() {
        // A null token is the no-account state this path needs; with it, accepting the terms
        // routes to account creation.
        AccountManager.setUserToken(null)
        val model = AgreementsViewModel()
        val terms = model.termsOfUseEvents.recorder()
        val privacy = model.privacyNoticeEvents.recorder()
        val research = model.researchAcceptanceEvents.recorder()
        val phone = model.phoneWarningsEvents.recorder()

        // Each accept step is checked three ways: the emitted event, the acceptance flag stored in
        // AccountManager, and the next AgreementsStage.
        model.acceptTermsOfUse()
        assertEquals(TermsOfUseEvent.CreateAccountEvent, terms.await())
        assertEquals(true, AccountManager.getTermsOfUseNotice())
        assertEquals(AgreementsStage.NavigateCreateAnAccount, AgreementsManager.getAgreementsStage())

        model.acceptPrivacyNotice()
        assertEquals(PrivacyNoticeEvent.ResearchNoticeRequiredEvent, privacy.await())
        assertEquals(true, AccountManager.getPrivacyNotice())
        assertEquals(AgreementsStage.NavigateResearchNotice, AgreementsManager.getAgreementsStage())

        model.onResearchAccepted(true)
        assertEquals(ResearchEvent.ResearchDeclinedEvent, research.await())
        assertEquals(true, AccountManager.getRweStatus())
        assertEquals(AgreementsStage.NavigatePhoneWarningsNotice, AgreementsManager.getAgreementsStage())

        // The last notice moves two more stage holders: the account stage goes to new-account
        // creation and the start-up stage goes to the account screen.
        model.acceptPhoneWarnings()
        assertEquals(PhoneWarningsEvent.CreateAccountRequiredEvent, phone.await())
        assertEquals(true, AccountManager.getPhoneWarningsNotice())
        assertEquals(AccountManager.AccountStage.NavigateCreateNewAccount, AccountManager.getAccountStage())
        assertEquals(StartUpNavigator.StartUpStage.NavigateAccount, StartUpNavigator.getStartUpStage())
    }

    /** J6: a signed-in user's acceptance of an updated Terms of Use clears the update and records it. */
    @Test
    fun signedInAcceptanceOfAnUpdateRecordsIt() {
        signIn()
        // Only the Terms of Use is flagged as updated, and the other two update flags are cleared,
        // so this acceptance is observed alone.
        AgreementsManager.termsOfUseAgreementUpdate = true
        AgreementsManager.privacyNoticeAgreementUpdate = false
        AgreementsManager.phoneWarningsUpdate = false
        // With the sensor-apply stage on the terms notice, the accepted terms lead to
        // SensorResultsReadyEvent and the sensor-results start-up stage.
        SensorApplyStore.setNewSensorApplyStage(SensorApplyStore.ApplyStage.NavigateTermsOfUseNotice)
        val model = AgreementsViewModel()
        val terms = model.termsOfUseEvents.recorder()
        val privacy = model.privacyNoticeEvents.recorder()
        val hipaa = model.hipaaAcceptanceEvents.recorder()
        val phone = model.phoneWarningsEvents.recorder()
        model.acceptTermsOfUse()
        assertEquals(TermsOfUseEvent.SensorResultsReadyEvent, terms.await())
        assertEquals(true, AgreementsManager.hasAcceptedTermsOfUse)
        // Acceptance clears the update flag that was set to true above.
        assertFalse(AgreementsManager.termsOfUseAgreementUpdate)
        assertEquals(true, AccountManager.isUserAcceptedAgreements())
        assertEquals(StartUpNavigator.StartUpStage.NavigateSensorResults, StartUpNavigator.getStartUpStage())
    }

    /** J6: declining an updated Terms of Use signs out on the server and here, and goes to the landing screen. */
    @Test
    fun decliningAnUpdatedTermsOfUseSignsOut() {
        val token = signIn()
        SensorApplyStore.setNewSensorApplyStage(SensorApplyStore.ApplyStage.NavigateTermsOfUseNotice)
        val model = AgreementsViewModel()
        val terms = model.termsOfUseEvents.recorder()
        val privacy = model.privacyNoticeEvents.recorder()
        val hipaa = model.hipaaAcceptanceEvents.recorder()
        val phone = model.phoneWarningsEvents.recorder()
        model.declineTermsOfUse()
        assertEquals(TermsOfUseEvent.LandingScreenEvent, terms.await())
        // The server's token map is checked, so the sign-out must reach the server and not only
        // clear the local login info.
        assertFalse(AccountTestKit.server.tokens.containsKey(token))
        // The ?. makes both a missing login and a cleared token count as signed out.
        assertNull(AccountManager.getAccountLoginInfo()?.userToken)
        assertEquals(false, AgreementsManager.hasAcceptedTermsOfUse)
        assertEquals(StartUpNavigator.StartUpStage.LandingScreen, StartUpNavigator.getStartUpStage())
    }

    /** J6: declining the privacy notice when signed in drops the acceptance and the session and goes to the landing screen. */
    @Test
    fun decliningThePrivacyNoticeSignsOut() {
        signIn()
        val model = AgreementsViewModel()
        val terms = model.termsOfUseEvents.recorder()
        val privacy = model.privacyNoticeEvents.recorder()
        val hipaa = model.hipaaAcceptanceEvents.recorder()
        val phone = model.phoneWarningsEvents.recorder()
        model.declinePrivacyNotice()
        assertEquals(PrivacyNoticeEvent.LandingScreenEvent, privacy.await())
        assertEquals(false, AgreementsManager.hasAcceptedPrivacyNotice)
        assertNull(AccountManager.getAccountLoginInfo()?.userToken)
        assertEquals(StartUpNavigator.StartUpStage.LandingScreen, StartUpNavigator.getStartUpStage())
    }
}

/*
 * Runs StartupViewModel against the shared TestServer and checks which StartupUiState it chooses
 * for each saved StartUpStage. It also checks the account and agreements stages the view model
 * reads and writes. Every state the view model posts is appended to states by the observer set in
 * observe, so a test reads its latest result from states.last(). Tests first set up a first-time
 * user and a loaded configuration. awaitState pumps the main looper for paths that download or
 * load asynchronously, while routeFrom reads the result straight away.
 */
package com.renlalio.trident.app.ui.startup.viewmodel

import android.os.Looper
import com.renlalio.trident.app.TestServer
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.agreements.AgreementsManager
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.core.appConfig.AppConfigJsonResult
import com.renlalio.trident.app.core.appConfig.AppConfigSetup
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.startup2.StartUpNavigator.StartUpStage
import com.renlalio.trident.app.ui.startup.viewmodel.StartupViewModel.StartupUiState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartupViewModelTest {
    private val server = TestServer.server
    /**
     * Filled in emission order, so first() is the initial state and last() the latest.
     */
    private val states = mutableListOf<StartupUiState>()
    private lateinit var viewModel: StartupViewModel

    @Before
    fun observe() {
        viewModel = StartupViewModel()
        viewModel.startupUiLiveData.observeForever { states += it }
    }

    /**
     * Clears login info and account mode and sets both the account and agreements stages to
     * PopGraph; the routing tests treat this as a user with no account.
     */
    private fun firstTimeUser() {
        AccountManager.setAccountLoginInfo(null)
        AccountManager.setUserAccountMode(null)
        AccountManager.setCreateAnAccount(false)
        AccountManager.setAccountStage(AccountManager.AccountStage.PopGraph)
        AgreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.PopGraph)
    }

    /**
     * runBlocking lets the suspending loadConfig finish before the test routes; a non-Success
     * result fails the test at once.
     */
    private fun loadConfiguration() = runBlocking {
        firstTimeUser()
        assertTrue(AppConfigSetup.loadConfig(TridentMainApplication.application) is AppConfigJsonResult.Success)
    }

    private fun awaitState(done: (StartupUiState) -> Boolean): StartupUiState {
        val end = System.currentTimeMillis() + 10_000
        // Loops until the latest state satisfies done or ten seconds pass, idling the main looper
        // so posted LiveData updates land. On timeout it still returns the last state, and the
        // caller's assertion reports the failure; if nothing was ever emitted, states.last()
        // throws.
        while (states.lastOrNull()?.let(done) != true && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return states.last()
    }

    /**
     * Sets the saved stage and routes, then reads the latest state without waiting, so each stage
     * used here must emit before navigateToStartDestination returns.
     */
    private fun routeFrom(stage: StartUpStage): StartupUiState {
        StartUpNavigator.setStartUpStage(stage)
        viewModel.navigateToStartDestination()
        return states.last()
    }

    @Test
    fun firstStartDownloadsTheConfigurationThenShowsTheWelcomePager() {
        firstTimeUser()
        AppConfig.clearAllConfiguration()
        // A null stage with no stored configuration sends the view model down the download path.
        StartUpNavigator.setStartUpStage(null)

        viewModel.navigateToStartDestination()
        val landed = awaitState { it is StartupUiState.WelcomeState }

        // Loading must be the first state emitted, before the welcome pager.
        assertEquals(StartupUiState.Loading, states.first())
        assertEquals(4, (landed as StartupUiState.WelcomeState).welcomePagerDataSet.size)
        assertEquals(StartUpStage.LandingScreen, StartUpNavigator.getStartUpStage())
        // The downloaded configuration points at the test server; the expected URL is its base
        // plus a trailing slash.
        assertEquals(server.url() + "/", AppConfig.retrieveSystemConfiguration(true).newYuUrl)
    }

    @Test
    fun storedConfigurationIsNotDownloadedAgainAndAUserWithoutAccountRestartsAtLanding() {
        loadConfiguration()
        // Request count taken before routing; an unchanged count afterwards shows the stored
        // configuration was reused.
        val requests = server.requests.size

        routeFrom(StartUpStage.LoadingAppConfig)

        assertTrue(awaitState { it !is StartupUiState.Loading } is StartupUiState.WelcomeState)
        assertEquals(StartUpStage.LandingScreen, StartUpNavigator.getStartUpStage())
        assertEquals(requests, server.requests.size)
    }

    @Test
    fun eachStartUpStageResumesItsScreenForAFirstTimeUser() {
        loadConfiguration()
        assertEquals(StartupUiState.UnitOfMeasureTutorial, routeFrom(StartUpStage.NavigateTutorialUnitOfMeasure))
        assertTrue(routeFrom(StartUpStage.LandingScreen) is StartupUiState.WelcomeState)
        // For a first-time user the sensor-results stage falls back to the welcome pager.
        assertTrue(routeFrom(StartUpStage.NavigateSensorResults) is StartupUiState.WelcomeState)

        AccountManager.setAccountStage(AccountManager.AccountStage.NavigateCountryConfirmation)
        // NavigateAccount resumes whichever screen the AccountManager stage names.
        assertEquals(StartupUiState.CountryConfirmation, routeFrom(StartUpStage.NavigateAccount))
        AccountManager.setAccountStage(AccountManager.AccountStage.NavigateOSCompatibilityGetStarted)
        assertEquals(StartupUiState.OsCompatibilityGetStarted, routeFrom(StartUpStage.NavigateAccount))

        AgreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateTermsOfUseNotice)
        assertEquals(StartupUiState.TermsOfUseNotice, routeFrom(StartUpStage.NavigateAgreements))
        AgreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePrivacyNotice)
        // The privacy-notice agreements stage also lands on the welcome pager, and it resets the
        // start-up stage to LandingScreen.
        assertTrue(routeFrom(StartUpStage.NavigateAgreements) is StartupUiState.WelcomeState)
        assertEquals(StartUpStage.LandingScreen, StartUpNavigator.getStartUpStage())
    }

    @Test
    fun signInAndSignUpShowTheCompatibilityScreenOnlyWhenTheConfigurationAsksForIt() {
        loadConfiguration()
        viewModel.signIn()
        assertEquals(StartupUiState.SignIn, states.last())
        viewModel.signUp()
        assertEquals(StartupUiState.CountryConfirmation, states.last())
        assertEquals(AccountManager.AccountStage.NavigateCountryConfirmation, AccountManager.getAccountStage())

        // Turning CompatibilityCheck on at runtime changes what the next signUp shows. It also
        // sets the account stage to NavigateSignIn and the start-up stage to NavigateAccount.
        AppConfig.loadConfigRuntime(AppConfigConstKeys.UserSettingsKeys.CompatibilityCheck.toString(), "true")
        viewModel.signUp()
        assertEquals(StartupUiState.OsCompatibilityGetStarted, states.last())
        assertEquals(AccountManager.AccountStage.NavigateSignIn, AccountManager.getAccountStage())
        assertEquals(StartUpStage.NavigateAccount, StartUpNavigator.getStartUpStage())
    }
}

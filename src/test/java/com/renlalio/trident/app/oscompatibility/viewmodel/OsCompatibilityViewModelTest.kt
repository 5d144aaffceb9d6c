/*
 * Tests where OsCompatibilityViewModel navigates when the compatibility screen is shown during
 * first start rather than from the main activity. The setup clears the main-activity flag, sets
 * the start-up stage to NavigateAccount and records every event the view model emits. The test
 * then compares the last recorded event and the stage that AccountManager or StartUpNavigator now
 * holds.
 */
package com.renlalio.trident.app.oscompatibility.viewmodel

import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.oscompatibility.viewmodel.OsCompatibilityViewModel.OsCompatibilityEvent
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.startup2.StartUpNavigator.StartUpStage
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OsCompatibilityViewModelTest {
    private val viewModel = OsCompatibilityViewModel()
    /**
     * Collects every emission in order, so events.last() is the result of the most recent call.
     */
    private val events = mutableListOf<OsCompatibilityEvent>()

    @Before
    fun firstStart() {
        // Clearing this flag and setting the NavigateAccount stage together put the view model in
        // the first-start case.
        TridentMainActivityManager.startOSCompatibilityFragmentFromTridentMainActivity = false
        StartUpNavigator.setStartUpStage(StartUpStage.NavigateAccount)
        viewModel.osCompatibilityEvent.observeForever { events += it }
    }

    @Test
    fun finishingTheScreenDuringFirstStartGoesOnToTheChosenAccountStep() {
        // The get-started choice decides the branch: true leads to country confirmation, and false
        // (set below) leads to sign-in.
        AccountManager.setGetStartedNow(true)
        viewModel.onCompatibilityFlowComplete()
        assertEquals(OsCompatibilityEvent.NavigateCountryConfirmation, events.last())
        assertEquals(AccountManager.AccountStage.NavigateCountryConfirmation, AccountManager.getAccountStage())

        AccountManager.setGetStartedNow(false)
        viewModel.onCompatibilityFlowComplete()
        assertEquals(OsCompatibilityEvent.NavigateSignIn, events.last())
        assertEquals(AccountManager.AccountStage.NavigateSignIn, AccountManager.getAccountStage())
    }

    @Test
    fun leavingTheScreenDuringFirstStartReturnsToLanding() {
        // Leaving the screen instead of completing the flow sends the user back to landing and
        // resets the start-up stage.
        viewModel.navigateAfterCompatibility()
        assertEquals(OsCompatibilityEvent.NavigateLanding, events.last())
        assertEquals(StartUpStage.LandingScreen, StartUpNavigator.getStartUpStage())
    }
}

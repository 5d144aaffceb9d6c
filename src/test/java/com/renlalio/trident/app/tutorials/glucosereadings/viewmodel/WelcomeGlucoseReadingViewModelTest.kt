/*
 * Drives WelcomeGlucoseReadingViewModel through the app tour and reads back what it stores. Each
 * navigate call must store its own stage in TourStageStore. With the non-actionable icon setting
 * on, processTrendArrow must emit Proceeded and leave the glucose-reading tutorial unmarked. The
 * trend-arrow result used here must emit Hidden, mark both tutorials complete and set the start-up
 * stage to NavigateSensorResults. Completion marks are kept separately for signed-in and
 * accountless use, so the helpers read the pair that matches account readiness.
 */
package com.renlalio.trident.app.tutorials.glucosereadings.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys.UserSettingsKeys
import com.renlalio.trident.app.glucose.reading.tour.TourStageStore
import com.renlalio.trident.app.glucose.reading.tour.TourStageStore.TourStage
import com.renlalio.trident.app.startup2.StartUpNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import com.renlalio.trident.app.tutorials.glucosereadings.viewmodel.WelcomeGlucoseReadingViewModel.TrendArrowEvent

/** J67: the onboarding app tour's steps and the tutorials it marks complete at its end. */
@RunWith(RobolectricTestRunner::class)
class WelcomeGlucoseReadingViewModelTest {
    private val viewModel = WelcomeGlucoseReadingViewModel()

    /**
     * Returns the first value the LiveData delivers once observed: it observes forever, runs
     * action, then idles the main looper in 10 ms steps for up to 10 seconds before removing the
     * observer. A value the LiveData already held is delivered on observing and returned. If
     * nothing arrives, seen.first() throws and fails the test.
     */
    private fun <T> LiveData<T>.next(action: () -> Unit): T {
        val seen = mutableListOf<T>()
        val observer = Observer<T> { seen.add(it) }
        observeForever(observer)
        action()
        val end = System.currentTimeMillis() + 10_000
        while (seen.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        removeObserver(observer)
        return seen.first()
    }

    private val ready get() = AccountManager.isAccountReadyForUse()

    private fun glucoseReadingDone() =
        if (ready) AccountManager.isSignInGlucoseReadingCompleted() else AccountManager.isAccountlessGlucoseReadingCompleted()

    private fun alarmsTutorialDone() =
        if (ready) AccountManager.isSignInAlarmsTutorialCompleted() else AccountManager.isAccountlessAlarmsTutorialCompleted()

    /**
     * Clears both the signed-in and the accountless marks, so a check cannot pass on a mark left
     * by an earlier test.
     */
    private fun clearMarks() {
        AccountManager.setSignInGlucoseReadingCompleted(false)
        AccountManager.setAccountlessGlucoseReadingCompleted(false)
        AccountManager.setSignInAlarmsTutorialCompleted(false)
        AccountManager.setAccountlessAlarmsTutorialCompleted(false)
    }

    @Test
    fun tourStepsAreStoredInOrder() {
        // Steps are listed in tour order. After each one the store must hold that step's stage, so
        // a step that stores nothing or the wrong stage fails at its own pair.
        val steps = listOf<Pair<() -> Unit, TourStage>>(
            viewModel::navigateWelcomeTutorial to TourStage.NavigateWelcomeTutorialFragment,
            viewModel::navigateContinuousGlucoseReading to TourStage.NavigateContinuousGlucoseReading,
            viewModel::navigateCurrentGlucoseReading to TourStage.NavigateCurrentGlucoseReading,
            viewModel::navigateGlucoseBGColorTutorial to TourStage.NavigateGlucoseBGColorTutorialFragment,
            viewModel::navigateGlucoseTrendArrow to TourStage.NavigateGlucoseTrendArrow,
            viewModel::navigateNonActionableTreatmentDecisions to TourStage.NavigateGlucoseNonActionableTreatmentDecisions,
            viewModel::navigateSensorDoesNotMatchTreatmentDecisions to TourStage.NavigateGlucoseSensorDoesNotMatchTreatmentDecisions,
            viewModel::navigateVitaminCTutorial to TourStage.NavigateVitaminCTutorial,
        )
        steps.forEach { (step, stage) ->
            step()
            assertEquals(stage, TourStageStore.getGlucoseReadingTourStage())
        }
    }

    @Test
    fun trendArrowGoesOnToTreatmentDecisionsWithoutMarkingTheTour() {
        clearMarks()
        AppConfig.loadConfigRuntime(UserSettingsKeys.EnableNonActionableIcon.toString(), "true")
        val event = viewModel.getTrendArrowTutorialLiveEvent().next { viewModel.processTrendArrow() }
        assertEquals(TrendArrowEvent.Proceeded, event)
        assertFalse(glucoseReadingDone())
    }

    @Test
    fun endOfTheTourMarksGlucoseReadingsAndAlarmsComplete() {
        clearMarks()
        val event = viewModel.getTrendArrowTutorialLiveEvent().next { viewModel.onTrendArrowResult(1011, 0, null) }
        assertEquals(TrendArrowEvent.Hidden, event)
        assertTrue(glucoseReadingDone())
        assertTrue(alarmsTutorialDone())
        assertEquals(StartUpNavigator.StartUpStage.NavigateSensorResults, StartUpNavigator.getStartUpStage())
    }
}

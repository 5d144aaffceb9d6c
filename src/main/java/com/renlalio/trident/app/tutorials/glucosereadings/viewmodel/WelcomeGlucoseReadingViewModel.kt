/*
 * Drives a multi-screen glucose-reading tutorial: each public call records the next tour stage in
 * the shared TourStageStore object and, for many calls, emits an event for the hosting screen.
 * Four process methods run on Dispatchers.IO and pick one outcome by checking account flags,
 * whether any alarm is enabled and whether battery optimizations are ignored. Their fallback is a
 * Failed event carrying REQUEST_CODE_BATTERY_OPTIMIZATION. The screen is expected to pass its
 * result back through the matching on...Result method. That method then runs the same completion
 * helper as the battery-optimization branch, which moves the start-up stage on and marks the
 * tutorials completed.
 */
package com.renlalio.trident.app.tutorials.glucosereadings.viewmodel

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.startup2.StartUpNavigator.StartUpStage
import com.renlalio.trident.app.glucose.reading.tour.TourStageStore
import com.renlalio.trident.app.glucose.reading.tour.TourStageStore.TourStage.NavigateContinuousGlucoseReading
import com.renlalio.trident.app.glucose.reading.tour.TourStageStore.TourStage.NavigateCurrentGlucoseReading
import com.renlalio.trident.app.glucose.reading.tour.TourStageStore.TourStage.NavigateGlucoseBGColorTutorialFragment
import com.renlalio.trident.app.glucose.reading.tour.TourStageStore.TourStage.NavigateGlucoseNonActionableTreatmentDecisions
import com.renlalio.trident.app.glucose.reading.tour.TourStageStore.TourStage.NavigateGlucoseSensorDoesNotMatchTreatmentDecisions
import com.renlalio.trident.app.glucose.reading.tour.TourStageStore.TourStage.NavigateGlucoseTrendArrow
import com.renlalio.trident.app.glucose.reading.tour.TourStageStore.TourStage.NavigateVitaminCTutorial
import com.renlalio.trident.app.glucose.reading.tour.TourStageStore.TourStage.NavigateWelcomeTutorialFragment
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.util.SystemSettingsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds no tour position of its own; the current stage lives in TourStageStore, so recreating this
 * ViewModel does not reset the tour.
 */
class WelcomeGlucoseReadingViewModel : ViewModel() {

/**
 * Both this field and the account manager field refer to Kotlin objects, so every instance of this
 * ViewModel reads and writes the same state.
 */
private val glucoseReadingTourManager = TourStageStore
    /**
     * Events are kept private and mutable here and handed out only through the getters below as
     * read-only LiveData, so only this class can emit them.
     */
    private val glucoseBackgroundColorTutorialLiveEvent = LiveEvent<GlucoseBackgroundColorEvent>()
    private val continuousGlucoseReadingsTutorialLiveEvent = LiveEvent<ContinuousGlucoseReadingsEvent>()
    private val currentGlucoseReadingTutorialLiveEvent = LiveEvent<CurrentGlucoseReadingEvent>()
    private val trendArrowTutorialLiveEvent = LiveEvent<TrendArrowEvent>()
    private val treatmentDecisionSymptomsDontMatchTutorialLiveEvent =
        LiveEvent<TreatmentDecisionSymptomsDontMatchEvent>()
    private val treatmentDecisionNonActionableTutorialLiveEvent =
        LiveEvent<TreatmentDecisionNonActionableEvent>()
    private val vitaminCTutorialLiveEvent = LiveEvent<VitaminCTutorialEvent>()
    private val libreAccountManager = AccountManager

    /**
     * Each getter returns the same instance on every call, so observers registered at different
     * times share one stream.
     */
    fun getGlucoseBackgroundColorTutorialLiveEvent(): LiveData<GlucoseBackgroundColorEvent> {
        return glucoseBackgroundColorTutorialLiveEvent
    }

    fun getContinuousGlucoseReadingsTutorialLiveEvent(): LiveData<ContinuousGlucoseReadingsEvent> {
        return continuousGlucoseReadingsTutorialLiveEvent
    }

    fun getCurrentGlucoseReadingTutorialLiveEvent(): LiveData<CurrentGlucoseReadingEvent> {
        return currentGlucoseReadingTutorialLiveEvent
    }

    fun getTrendArrowTutorialLiveEvent(): LiveData<TrendArrowEvent> {
        return trendArrowTutorialLiveEvent
    }

    fun getTreatmentDecisionSymptomsDontMatchTutorialLiveEvent(): LiveData<TreatmentDecisionSymptomsDontMatchEvent> {
        return treatmentDecisionSymptomsDontMatchTutorialLiveEvent
    }

    fun getTreatmentDecisionNonActionableTutorialLiveEvent(): LiveData<TreatmentDecisionNonActionableEvent> {
        return treatmentDecisionNonActionableTutorialLiveEvent
    }

    fun getVitaminCTutorialLiveEvent(): LiveData<VitaminCTutorialEvent> {
        return vitaminCTutorialLiveEvent
    }

    /**
     * Assigns value directly, so it must run on the main thread; the stage written here is
     * independent of the event that follows.
     */
    fun showGlucoseBackgroundColorTutorial() {
        glucoseReadingTourManager.setGlucoseReadingTourStage(NavigateCurrentGlucoseReading)
        glucoseBackgroundColorTutorialLiveEvent.value = GlucoseBackgroundColorEvent.Shown

    }

    /**
     * The navigate methods only record a tour stage and emit nothing, letting a screen restore its
     * place in the tour without triggering observers.
     */
    fun navigateGlucoseBGColorTutorial() {
        glucoseReadingTourManager.setGlucoseReadingTourStage(NavigateGlucoseBGColorTutorialFragment)
    }

    /**
     * Writes the stage before emitting Shown, so an observer reacting to the event already sees
     * the updated stage in TourStageStore.
     */
    fun showTrendArrowAfterBGColor() {
        glucoseReadingTourManager.setGlucoseReadingTourStage(NavigateGlucoseBGColorTutorialFragment)
        trendArrowTutorialLiveEvent.value = TrendArrowEvent.Shown
    }

    fun navigateGlucoseTrendArrow() {
        glucoseReadingTourManager.setGlucoseReadingTourStage(NavigateGlucoseTrendArrow)
    }

    /**
     * Completion helper shared by the battery-optimization branch of processTrendArrow and by
     * onTrendArrowResult. It uses postValue because it runs from the IO coroutine as well as from
     * the main-thread result callback.
     */
    private fun showTrendArrowTutorial() {
        StartUpNavigator.setStartUpStage(StartUpStage.NavigateSensorResults)
        libreAccountManager.markAlarmsTutorialCompleted()
        libreAccountManager.markGlucoseReadingCompleted()
        trendArrowTutorialLiveEvent.postValue(TrendArrowEvent.Hidden)
    }

    /**
     * The stage set here is the same one navigateWelcomeTutorial sets, so both entry points leave
     * the tour at the same place.
     */
    fun showContinuousGlucoseReadingsTutorial() {
        glucoseReadingTourManager.setGlucoseReadingTourStage(NavigateWelcomeTutorialFragment)
        continuousGlucoseReadingsTutorialLiveEvent.value = ContinuousGlucoseReadingsEvent.Shown
    }

    fun navigateWelcomeTutorial() {
        glucoseReadingTourManager.setGlucoseReadingTourStage(NavigateWelcomeTutorialFragment)
    }

    fun navigateContinuousGlucoseReading() {
        glucoseReadingTourManager.setGlucoseReadingTourStage(NavigateContinuousGlucoseReading)
    }

    /**
     * Sets the stage synchronously together with the Shown event; a caller on a background thread
     * would fail on the value assignment.
     */
    fun showCurrentGlucoseReadingTutorial() {
        glucoseReadingTourManager.setGlucoseReadingTourStage(NavigateContinuousGlucoseReading)
        currentGlucoseReadingTutorialLiveEvent.value = CurrentGlucoseReadingEvent.Shown
    }

    fun navigateCurrentGlucoseReading() {
        glucoseReadingTourManager.setGlucoseReadingTourStage(NavigateCurrentGlucoseReading)
    }

    /**
     * The first matching branch wins. With an alarm enabled the reading is marked completed and
     * Proceed is posted, even if battery optimizations are not ignored. Otherwise, ignoring
     * optimizations completes the flow directly. Failing both, Failed(1011) is posted for the
     * screen to act on.
     */
    fun processVitaminCTutorial() {
        viewModelScope.launch(Dispatchers.IO) {
            when {
                NotificationUtils.hasAnyAlarmEnabled() -> {
                    libreAccountManager.markGlucoseReadingCompleted()
                    vitaminCTutorialLiveEvent.postValue(VitaminCTutorialEvent.Proceed)
                }
                SystemSettingsHelper.isIgnoringBatteryOptimizations -> {
                    showVitaminCTutorial()
                }
                else -> {
                    vitaminCTutorialLiveEvent.postValue(
                        VitaminCTutorialEvent.Failed(
                            REQUEST_CODE_BATTERY_OPTIMIZATION
                        )
                    )
                }
            }
        }
    }

    /**
     * Checks the symptoms flag before the non-actionable flag, so an account with both set gets
     * the symptoms stage and Completed. With neither set it falls through to the trend-arrow stage
     * and Shown.
     */
    fun selectVitaminCTutorial() {
        when {
            libreAccountManager.isSymptomsDoNotMatch() -> {
                glucoseReadingTourManager.setGlucoseReadingTourStage(NavigateGlucoseSensorDoesNotMatchTreatmentDecisions)
                vitaminCTutorialLiveEvent.value = VitaminCTutorialEvent.Completed
            }
            libreAccountManager.isNonActionableIconEnabled() -> {
                glucoseReadingTourManager.setGlucoseReadingTourStage(NavigateGlucoseNonActionableTreatmentDecisions)
                vitaminCTutorialLiveEvent.value = VitaminCTutorialEvent.Dismissed
            }
            else -> {
                glucoseReadingTourManager.setGlucoseReadingTourStage(NavigateGlucoseTrendArrow)
                vitaminCTutorialLiveEvent.value = VitaminCTutorialEvent.Shown
            }
        }
    }

    /**
     * Completion helper for the vitamin C flow, reached from the IO coroutine or from
     * onVitaminCResult; postValue is used because both threads are possible.
     */
    private fun showVitaminCTutorial() {
        StartUpNavigator.setStartUpStage(StartUpStage.NavigateSensorResults)
        libreAccountManager.markAlarmsTutorialCompleted()
        libreAccountManager.markGlucoseReadingCompleted()
        vitaminCTutorialLiveEvent.postValue(VitaminCTutorialEvent.Unavailable)

    }

    /**
     * Only the request code is compared; resultCode and data are ignored, so returning from the
     * settings request completes the flow whether or not the user granted it.
     */
    fun onVitaminCResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_BATTERY_OPTIMIZATION) {
            showVitaminCTutorial()
        }
    }

    /**
     * Stage-only update with no event, as with the other navigate methods.
     */
    fun navigateVitaminCTutorial() {
        glucoseReadingTourManager.setGlucoseReadingTourStage(NavigateVitaminCTutorial)
    }

    /**
     * Five ordered checks precede the fallback. For example, with the non-actionable, symptoms and
     * vitamin C flags all false, no alarm enabled and optimizations ignored, it reaches
     * showTrendArrowTutorial and posts Hidden. If optimizations are not ignored either, it posts
     * Failed(1011).
     */
    fun processTrendArrow() {
        viewModelScope.launch(Dispatchers.IO) {
            when {
                libreAccountManager.isNonActionableIconEnabled() -> {
                    trendArrowTutorialLiveEvent.postValue(TrendArrowEvent.Proceeded)
                }
                libreAccountManager.isSymptomsDoNotMatch() -> {
                    trendArrowTutorialLiveEvent.postValue(
                        TrendArrowEvent.SensorNotReady
                    )
                }
                libreAccountManager.isVitaminCWarningFirstStart() -> {
                    trendArrowTutorialLiveEvent.postValue(TrendArrowEvent.NotReady)
                }
                NotificationUtils.hasAnyAlarmEnabled() -> {
                    libreAccountManager.markGlucoseReadingCompleted()
                    trendArrowTutorialLiveEvent.postValue(TrendArrowEvent.Next)
                }
                SystemSettingsHelper.isIgnoringBatteryOptimizations -> {
                    showTrendArrowTutorial()
                }
                else -> {
                    trendArrowTutorialLiveEvent.postValue(
                        TrendArrowEvent.Failed(
                            REQUEST_CODE_BATTERY_OPTIMIZATION
                        )
                    )
                }
            }
        }
    }

    /**
     * Any result carrying REQUEST_CODE_BATTERY_OPTIMIZATION finishes the trend-arrow flow; other
     * request codes are dropped without an event.
     */
    fun onTrendArrowResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_BATTERY_OPTIMIZATION) {
            showTrendArrowTutorial()
        }
    }

    /**
     * The vitamin C first-start flag is checked before alarms, so it yields ReadyToAdvance without
     * marking the reading completed. The enabled-alarm branch marks it completed before posting
     * Proceed.
     */
    fun processTreatmentDecisionSymptomsDontMatchTutorial() {
        viewModelScope.launch(Dispatchers.IO) {
            when {
                libreAccountManager.isVitaminCWarningFirstStart() -> {
                    treatmentDecisionSymptomsDontMatchTutorialLiveEvent.postValue(
                        TreatmentDecisionSymptomsDontMatchEvent.ReadyToAdvance
                    )
                }
                NotificationUtils.hasAnyAlarmEnabled() -> {
                    libreAccountManager.markGlucoseReadingCompleted()
                    treatmentDecisionSymptomsDontMatchTutorialLiveEvent.postValue(
                        TreatmentDecisionSymptomsDontMatchEvent.Proceed
                    )
                }
                SystemSettingsHelper.isIgnoringBatteryOptimizations -> {
                    showSymptomsDontMatchTutorial()
                }
                else -> {
                    treatmentDecisionSymptomsDontMatchTutorialLiveEvent.postValue(
                        TreatmentDecisionSymptomsDontMatchEvent.Failed(
                            REQUEST_CODE_BATTERY_OPTIMIZATION
                        )
                    )
                }
            }
        }
    }

    /**
     * Stage-only update, matching the stage that selectVitaminCTutorial writes in its symptoms
     * branch.
     */
    fun navigateSensorDoesNotMatchTreatmentDecisions() {
        glucoseReadingTourManager.setGlucoseReadingTourStage(NavigateGlucoseSensorDoesNotMatchTreatmentDecisions)
    }

    /**
     * Runs on the calling thread and assigns value, so it belongs on the main thread. A
     * non-actionable account is routed to that stage with Dismissed; any other account goes to the
     * trend-arrow stage with Shown.
     */
    fun onSymptomsDontMatchNext() {
        when {
            libreAccountManager.isNonActionableIconEnabled() -> {
                glucoseReadingTourManager.setGlucoseReadingTourStage(
                    NavigateGlucoseNonActionableTreatmentDecisions
                )
                treatmentDecisionSymptomsDontMatchTutorialLiveEvent.value =
                    TreatmentDecisionSymptomsDontMatchEvent.Dismissed
            }
            else -> {
                glucoseReadingTourManager.setGlucoseReadingTourStage(NavigateGlucoseTrendArrow)
                treatmentDecisionSymptomsDontMatchTutorialLiveEvent.value =
                    TreatmentDecisionSymptomsDontMatchEvent.Shown
            }
        }
    }

    /**
     * Like the other result handlers, it ignores resultCode and data and completes the flow
     * whenever the request code matches.
     */
    fun onSymptomsDontMatchResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_BATTERY_OPTIMIZATION) {
            showSymptomsDontMatchTutorial()
        }
    }

    /**
     * Sets the start-up stage first, then marks the alarms tutorial and the glucose reading
     * completed. After that it posts Unavailable as this flow's terminal event.
     */
    private fun showSymptomsDontMatchTutorial() {
        StartUpNavigator.setStartUpStage(StartUpStage.NavigateSensorResults)
        libreAccountManager.markAlarmsTutorialCompleted()
        libreAccountManager.markGlucoseReadingCompleted()
        treatmentDecisionSymptomsDontMatchTutorialLiveEvent.postValue(
            TreatmentDecisionSymptomsDontMatchEvent.Unavailable
        )
    }

    /**
     * Checks run in order: symptoms flag, then vitamin C first start, then enabled alarms, then
     * battery optimizations. Only the alarm branch marks the reading completed before posting; the
     * two earlier branches post without touching account state.
     */
    fun processTreatmentDecisionNonActionableTutorial() {
        viewModelScope.launch(Dispatchers.IO) {
            when {
                libreAccountManager.isSymptomsDoNotMatch() -> {
                    treatmentDecisionNonActionableTutorialLiveEvent.postValue(
                        TreatmentDecisionNonActionableEvent.ReadyToAdvance
                    )
                }
                libreAccountManager.isVitaminCWarningFirstStart() -> {
                    treatmentDecisionNonActionableTutorialLiveEvent.postValue(
                        TreatmentDecisionNonActionableEvent.Unavailable
                    )
                }
                NotificationUtils.hasAnyAlarmEnabled() -> {
                    libreAccountManager.markGlucoseReadingCompleted()
                    treatmentDecisionNonActionableTutorialLiveEvent.postValue(
                        TreatmentDecisionNonActionableEvent.Proceed
                    )
                }
                SystemSettingsHelper.isIgnoringBatteryOptimizations -> {
                    showNonActionableTutorial()
                }
                else -> {
                    treatmentDecisionNonActionableTutorialLiveEvent.postValue(
                        TreatmentDecisionNonActionableEvent.Failed(
                            REQUEST_CODE_BATTERY_OPTIMIZATION
                        )
                    )
                }
            }
        }
    }

    /**
     * Completion helper for the non-actionable flow; it is the only path in that flow that posts
     * Hidden.
     */
    private fun showNonActionableTutorial() {
        StartUpNavigator.setStartUpStage(StartUpStage.NavigateSensorResults)
        libreAccountManager.markAlarmsTutorialCompleted()
        libreAccountManager.markGlucoseReadingCompleted()
        treatmentDecisionNonActionableTutorialLiveEvent.postValue(
            TreatmentDecisionNonActionableEvent.Hidden
        )
    }

    /**
     * Dispatches to showNonActionableTutorial on a matching request code; nothing is posted for
     * any other code.
     */
    fun onNonActionableTutorialResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_BATTERY_OPTIMIZATION) {
            showNonActionableTutorial()
        }
    }


    /**
     * Moves the tour to the trend-arrow stage and emits Shown on the non-actionable stream, not
     * the trend-arrow stream.
     */
    fun showTrendArrowFromNonActionable() {
        glucoseReadingTourManager.setGlucoseReadingTourStage(NavigateGlucoseTrendArrow)
        treatmentDecisionNonActionableTutorialLiveEvent.value =
            TreatmentDecisionNonActionableEvent.Shown
    }

    /**
     * Stage-only update used to re-enter the non-actionable step.
     */
    fun navigateNonActionableTreatmentDecisions() {
        glucoseReadingTourManager.setGlucoseReadingTourStage(NavigateGlucoseNonActionableTreatmentDecisions)
    }

    /**
     * Three event types here have a single Shown object, so observers of those streams only learn
     * that the step was reached.
     */
    sealed class GlucoseBackgroundColorEvent {
        object Shown : GlucoseBackgroundColorEvent()
    }

    sealed class ContinuousGlucoseReadingsEvent {
        object Shown : ContinuousGlucoseReadingsEvent()
    }

    sealed class CurrentGlucoseReadingEvent {
        object Shown : CurrentGlucoseReadingEvent()
    }

    /**
     * Each outcome is a singleton object except Failed, which is a plain class. A new Failed
     * instance is created per emission and does not compare equal to another, so observers should
     * match it by type.
     */
    sealed class TrendArrowEvent {
        object Next : TrendArrowEvent()
        object Shown : TrendArrowEvent()
        object Hidden : TrendArrowEvent()
        object Proceeded : TrendArrowEvent()
        object SensorNotReady : TrendArrowEvent()
        object NotReady : TrendArrowEvent()
        class Failed(val requestCode: Int) :
            TrendArrowEvent()
    }

    /**
     * Outcomes posted by processTreatmentDecisionSymptomsDontMatchTutorial and
     * onSymptomsDontMatchNext share this one type and one stream.
     */
    sealed class TreatmentDecisionSymptomsDontMatchEvent {
        object Proceed : TreatmentDecisionSymptomsDontMatchEvent()
        object Shown : TreatmentDecisionSymptomsDontMatchEvent()
        object Unavailable : TreatmentDecisionSymptomsDontMatchEvent()
        object Dismissed : TreatmentDecisionSymptomsDontMatchEvent()
        object ReadyToAdvance : TreatmentDecisionSymptomsDontMatchEvent()
        class Failed(val requestCode: Int) :
            TreatmentDecisionSymptomsDontMatchEvent()
    }

    /**
     * Failed carries the request code so the screen can reuse it when it returns the result
     * through onNonActionableTutorialResult.
     */
    sealed class TreatmentDecisionNonActionableEvent {
        object Proceed : TreatmentDecisionNonActionableEvent()
        object Shown : TreatmentDecisionNonActionableEvent()
        object Hidden : TreatmentDecisionNonActionableEvent()
        object ReadyToAdvance : TreatmentDecisionNonActionableEvent()
        object Unavailable : TreatmentDecisionNonActionableEvent()
        class Failed(val requestCode: Int) :
            TreatmentDecisionNonActionableEvent()
    }

    /**
     * Completed, Dismissed and Shown come from selectVitaminCTutorial on the main thread. Proceed,
     * Unavailable and Failed are posted from the IO coroutine or the result callback.
     */
    sealed class VitaminCTutorialEvent {
        object Proceed : VitaminCTutorialEvent()
        object Shown : VitaminCTutorialEvent()
        object Unavailable : VitaminCTutorialEvent()
        object Dismissed : VitaminCTutorialEvent()
        object Completed : VitaminCTutorialEvent()
        class Failed(val requestCode: Int) :
            VitaminCTutorialEvent()
    }

    /**
     * Created on first access rather than at construction, through a new PrefsHolder.
     */
    private val preferences by lazy {
        DeviceInfo.PrefsHolder().sharedPrefs
    }

    companion object {
        /**
         * Shared by all four flows: each Failed event carries it, and each result handler compares
         * against it, so changing it changes the round trip for every flow at once.
         */
        private const val REQUEST_CODE_BATTERY_OPTIMIZATION = 1011
    }
}

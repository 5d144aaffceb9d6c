/*
 * Drives the new-sensor activation flow by collecting three event flows from SensorBaseRepository,
 * each launched in viewModelScope so collection ends when the view model is cleared. A WARMUP life
 * state triggers a Bluetooth check. Countdown events feed the counter LiveData, and either a zero
 * countdown or a warm-up-complete event runs completeWarmUp, which sets the start-up stage to
 * NavigateSensorResults and starts Bootstrapper. navigateToNextNotice picks the first pending
 * agreement update and records it in SensorApplyStore, AgreementsManager and StartUpNavigator
 * before posting a SensorApplyNavigation for the observing screen. Each call to an initiate method
 * launches its own collectors.
 */
package com.renlalio.trident.app.sensorapply.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.alarms.SensorState2
import com.renlalio.trident.app.core.AppCoreEvents.ACSensorStateChangeEvent
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWarmingUpEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWarmupCompleteEvent
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.repository.SensorBaseRepository
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.agreements.AgreementsManager
import com.renlalio.trident.app.ui.common.ConsumableEvent
import com.renlalio.trident.app.sensorapply.state.SensorApplyNavigation
import com.renlalio.trident.app.sensorapply.state.SensorApplyStore
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.util.BluetoothStatus
import com.renlalio.trident.app.util.DeviceInfo
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * This view model is in charge to do the sensor active new sensor flow
 *
 * It will
 *  1) listen to sensor state events from the sensor repository
 *  2) it will navigate the user to the appropriate agreements notices
 *  3) follows the warm up and tracks the status of it
 */
class NewSensorActivationViewModel : ViewModel() {
    private val TAG = NewSensorActivationViewModel::class.java.name
    /**
     * Receiver id used for both warm-up flows; it is separate from the receiverId that callers
     * pass to initiateSensorEventsTracking.
     */
    private val RECEIVER_ID_PHYSICAL_SENSOR_ACTIVATION_VIEWMODEL = "RECEIVER_ID_PHYSICAL_SENSOR_ACTIVATION_VIEWMODEL"
    /**
     * Used only by unregisterReceiverId to drop a receiver from the bus.
     */
    private val eventBus = EventBus.getInstance()

    private val _scanErrorLiveData = MutableLiveData<ConsumableEvent<SensorState.SensorError>>()
    /**
     * Receives a Bluetooth-enabled or Bluetooth-disabled state each time
     * checkBluetoothAndUpdateReady runs.
     */
    private val _isReadyToWarmUpLiveData = MutableLiveData<ConsumableEvent<ReadyToWarmUpState>>()
    private val _isWarmupCompleted: MutableLiveData<ConsumableEvent<Boolean>> = MutableLiveData()
    /**
     * Remaining warm-up minutes; it is seeded from the cached preference and then updated only
     * with positive countdown values.
     */
    private val _counterLiveData = MutableLiveData<ConsumableEvent<Int>>()
    /**
     * Holds the navigation object itself, unwrapped; only navigateToNextNotice posts to it.
     */
    private val _newSensorApplyLiveData = MutableLiveData<SensorApplyNavigation>()
    /**
     * Both references point at process-wide objects, so stage changes made here are seen by every
     * other screen that reads them.
     */
    private val agreementsManager = AgreementsManager
    private val startUpManager = StartUpNavigator

    /** Set when the bluetooth disabled state was posted and the user has to act on the dialog */
    private var waitingUserActionOnBluetoothDialog: Boolean = false

    /**
     * Representation of bluetooth status
     */
    sealed class ReadyToWarmUpState {
        /**
         * Bluetooth is enabled
         */
        object BluetoothEnabledState : ReadyToWarmUpState()

        /**
         * Bluetooth is disabled
         */
        object BluetoothDisabledState : ReadyToWarmUpState()
    }

    private val _insertDetectionAlarmLiveData = MutableLiveData<ConsumableEvent<Boolean>>()

    val counterLiveData: LiveData<ConsumableEvent<Int>>
        get() = _counterLiveData
    val newSensorApplyLiveData: LiveData<SensorApplyNavigation>
        get() = _newSensorApplyLiveData

    /**
     * @return the flag that indicate if the flow was puck mode
     */
    fun isInPuckGens(): Boolean {
        // Reads the in-memory flag from SensorApplyStore; unlike the apply stages, this flag is
        // not written to preferences.
        val result = SensorApplyStore.getInPuckGens()
        return result
    }

    /**
     * Observes the sensor state changes for the given receiver
     */
    fun initiateSensorEventsTracking(receiverId: String) {

        // Only ACSensorStateChangeEvent is handled, and other event types fall through the when.
        // Within it, only WARMUP acts; READY and all other life states do nothing.
        SensorBaseRepository.getSensorStateEventsAsFlow(receiverId).onEach { event ->
            when (event) {
                is ACSensorStateChangeEvent -> {
                    val tag = TAG
                    val msg = "initiateSensorEventsTracking physical sensor " +
                            "$receiverId getSensorStateEventsAsFlow ACSensorStateChangeEvent"
                    val sensor = event.sensorState
                    when (sensor.sensorLifeState) {
                        SensorState2.WARMUP -> {
                            val tag = TAG
                            // Runs on every WARMUP event, so repeated WARMUP events each post a
                            // new readiness state.
                            checkBluetoothAndUpdateReady()
                        }
                        SensorState2.READY -> {
                            val tag = TAG
                        }
                        else -> {}
                    }
                }
            }
        }.launchIn(viewModelScope)
    }

    /**
     * Method called by the view to sets observers
     * starts tracking the warm-up countdown and its completion
     */
    fun initiateWarmupTracking() {
        val sharedPrefs = DeviceInfo.PrefsHolder().sharedPrefs
        // set the initial counter value from the cache
        val counterCachedValue = sharedPrefs.getInt("WARMUP_REMAINING_MINUTES", 60)

        // Posting the cached value first lets the screen show a count before the flow emits; with
        // nothing stored, 60 is shown.
        _counterLiveData.postValue(ConsumableEvent(counterCachedValue))

        SensorBaseRepository.getWarmupCountDownAsFlow(RECEIVER_ID_PHYSICAL_SENSOR_ACTIVATION_VIEWMODEL)
            .onEach { event ->
                when (event) {
                    is AMSensorWarmingUpEvent -> {
                        val tag = TAG
                        val counterValue = event.remainingMinutes
                        // Positive values update the counter, zero completes the warm-up, and
                        // negative values are ignored. For example, 5 posts 5, while 0 calls
                        // completeWarmUp without posting 0 to the counter.
                        if (counterValue > 0) {
                            _counterLiveData.postValue(
                                ConsumableEvent(
                                    counterValue
                                )
                            )
                        } else if (counterValue == 0) {
                            val tag = TAG
                            val tag2 = TAG
                            completeWarmUp()
                        }
                    }
                }
            }.launchIn(viewModelScope)

        // A second completion path: a complete event and a zero countdown can both arrive, and
        // each one calls completeWarmUp.
        SensorBaseRepository.getAlarmServiceEventsAsFlow(RECEIVER_ID_PHYSICAL_SENSOR_ACTIVATION_VIEWMODEL)
            .onEach { event ->
                when (event) {
                    is AMSensorWarmupCompleteEvent -> {
                        val tag = TAG
                        // does the same as when the countdown reaches 0 min
                        val tag2 = TAG
                        completeWarmUp()
                    }
                }
            }.launchIn(viewModelScope)
    }

    /** Bluetooth check */
    fun isBluetoothEnabled(): Boolean = BluetoothStatus.isBluetoothEnabled()

    /**
     * Posts exactly one readiness state per call, based on the current Bluetooth status at that
     * moment.
     */
    private fun checkBluetoothAndUpdateReady() {
        if (!isBluetoothEnabled()) {
            waitingUserActionOnBluetoothDialog = true
            _isReadyToWarmUpLiveData.postValue(ConsumableEvent(ReadyToWarmUpState.BluetoothDisabledState))
        } else {
            _isReadyToWarmUpLiveData.postValue(ConsumableEvent(ReadyToWarmUpState.BluetoothEnabledState))
        }
    }

    /**
     * Indicates if the physical sensor setup is still pending
     */
    fun isPhysicalSensorSetupPending(): Boolean = AccountManager.isVitaminCWarningActivated()

    /**
     * @return flag to indicate warmup has completed
     */
    fun getWarmupCompletedLiveData(): LiveData<ConsumableEvent<Boolean>> = _isWarmupCompleted
    /**
     * Moves the start up flow to the sensor results once the warm up is completed
     */
    private fun completeWarmUp() {
        // The start-up stage is set first, so it is already NavigateSensorResults when completion
        // is posted and Bootstrapper.start() runs.
        startUpManager.setStartUpStage(StartUpNavigator.StartUpStage.NavigateSensorResults)
        _isWarmupCompleted.postValue(ConsumableEvent(true))
        // The repository is notified after completion is posted, and Bootstrapper starts last,
        // once the stage is already set.
        SensorBaseRepository.eventBus.sendEvent("AMEVENT")
        Bootstrapper.start()
    }

    /**
     * Acceptance flags are cleared first. Updates are then checked in a fixed order: terms of use,
     * privacy (skipped in accountless mode), then phone warnings. The first match sets all four
     * stages and posts its navigation, and the early return means at most one notice is shown per
     * call. If nothing is pending, no stage changes and nothing is posted.
     */
    fun navigateToNextNotice() {
        resetAgreementFlags()
        if (agreementsManager.termsOfUseAgreementUpdate) {
            SensorApplyStore.setNewSensorApplyStage(SensorApplyStore.ApplyStage.NavigateTermsOfUseNotice)
            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigateTermsOfUseNotice)
            startUpManager.setStartUpStage(StartUpNavigator.StartUpStage.NavigateAgreements)
            AccountManager.setUserAcceptedAgreements(false)
            _newSensorApplyLiveData.postValue(SensorApplyNavigation.TermsOfUseNavigation)
            return
        }
        if (!AccountManager.isAccountlessMode() && agreementsManager.privacyNoticeAgreementUpdate) {
            SensorApplyStore.setNewSensorApplyStage(SensorApplyStore.ApplyStage.NavigatePrivacyNotice)
            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePrivacyNotice)
            startUpManager.setStartUpStage(StartUpNavigator.StartUpStage.NavigateAgreements)
            AccountManager.setUserAcceptedAgreements(false)
            _newSensorApplyLiveData.postValue(SensorApplyNavigation.PrivacyNavigation)
            return
        }
        if (agreementsManager.phoneWarningsUpdate) {
            SensorApplyStore.setNewSensorApplyStage(SensorApplyStore.ApplyStage.NavigatePhoneWarningsNotice)
            agreementsManager.setAgreementsStage(AgreementsManager.AgreementsStage.NavigatePhoneWarningsNotice)
            startUpManager.setStartUpStage(StartUpNavigator.StartUpStage.NavigateAgreements)
            AccountManager.setUserAcceptedAgreements(false)
            _newSensorApplyLiveData.postValue(SensorApplyNavigation.PhoneWarningsNavigation)
            return
        }
    }

    /**
     * Uses the same three conditions as navigateToNextNotice, including the accountless check, but
     * clears every pending flag rather than just the first. For example, with terms of use and
     * phone warnings both pending, both acceptances become false, while only the terms-of-use
     * notice is shown.
     */
    fun resetAgreementFlags() {
        if (agreementsManager.termsOfUseAgreementUpdate) {
            agreementsManager.hasAcceptedTermsOfUse = false
        }
        if (!AccountManager.isAccountlessMode() && agreementsManager.privacyNoticeAgreementUpdate) {
            agreementsManager.hasAcceptedPrivacyNotice = false
        }
        if (agreementsManager.phoneWarningsUpdate) {
            agreementsManager.hasAcceptedPhoneWarnings = false
        }
    }

    /**
     * Sets the start-up stage and marks the apply stage WarmUp. Unlike completeWarmUp, it posts no
     * completion and does not start Bootstrapper.
     */
    fun navigateToSensorResults() {
        startUpManager.setStartUpStage(StartUpNavigator.StartUpStage.NavigateSensorResults)
        SensorApplyStore.setNewSensorApplyStage(SensorApplyStore.ApplyStage.WarmUp)
    }
    /**
     * Removes the receiver from the event bus; the collectors above stay tied to viewModelScope.
     */
    fun unregisterReceiverId(receiverId: String) {
        val msg = "unRegisterReceiverId " +
                "receiverId $receiverId"
        eventBus.unRegisterReceiver(receiverId)
    }
}

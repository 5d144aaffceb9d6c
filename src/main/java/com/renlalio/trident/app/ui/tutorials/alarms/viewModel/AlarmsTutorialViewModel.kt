package com.renlalio.trident.app.ui.tutorials.alarms.viewModel

import android.Manifest
import android.content.Intent
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.alarmstour.AlarmsTourManager
import com.renlalio.trident.app.ui.common.ConsumableEvent
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.util.BluetoothStatus
import com.renlalio.trident.app.util.SystemSettingsHelper

/**
 * The alarms part of the app tour, shared by its screens in tutorial_apptour_graph: the alarms
 * screen, the headphones screen and the phone settings screen. The tour runs through the glucose
 * tutorials, the trend arrow and the treatment/vitamin C screens the account shows, then alarms,
 * headphones, phone settings (with the permission steps) and Do Not Disturb.
 */
class AlarmsTutorialViewModel : ViewModel() {

    sealed class Step {
        object TrendArrow : Step()
        object TreatmentNonActionable : Step()
        object TreatmentSymptomsMismatch : Step()
        object VitaminC : Step()
        object HeadphonesAware : Step()
        class NotificationPermission : Step()
        class NearbyDeviceReadings : Step()
        class NearbyDeviceAlarms : Step()
        object BluetoothEnableRequired : Step()
        object DoNotDisturb : Step()
        object SensorActivation : Step()
    }

    sealed class HeadphoneAwareTutorialEvent {
        object HeadphoneAlarmsNavigationEvent : HeadphoneAwareTutorialEvent()
        object PhoneSettingsNavigationEvent : HeadphoneAwareTutorialEvent()
    }

    private val stepEvents = MutableLiveData<ConsumableEvent<Step>>()
    val events: LiveData<ConsumableEvent<Step>>
        get() = stepEvents

    private val headphoneAwareLiveEvent = LiveEvent<HeadphoneAwareTutorialEvent>()
    val headphoneAwareTutorialEvent: LiveData<HeadphoneAwareTutorialEvent>
        get() = headphoneAwareLiveEvent

    /** The phone settings permission prompts already shown in this tour. */
    private var notificationPermissionShown = false
    private var nearbyPermissionShown = false
    private var nearbyScanPermissionShown = false

    private fun emit(step: Step) {
        stepEvents.value = ConsumableEvent(step)
    }

    /** The alarms screen was shown: the phone settings prompts start over. */
    fun load() {
        notificationPermissionShown = false
        nearbyPermissionShown = false
        nearbyScanPermissionShown = false
    }

    /** Back from the alarms screen goes to the last tutorial shown before it. */
    fun onBackPressed() {
        emit(
            when {
                AccountManager.isVitaminCWarningFirstStart() -> Step.VitaminC
                AccountManager.isSymptomsDoNotMatch() -> Step.TreatmentSymptomsMismatch
                AccountManager.isNonActionableIconEnabled() -> Step.TreatmentNonActionable
                else -> Step.TrendArrow
            }
        )
    }

    fun onHeadphoneAwareBackPressed() {
        headphoneAwareLiveEvent.value = HeadphoneAwareTutorialEvent.HeadphoneAlarmsNavigationEvent
    }

    /** Next on the headphones screen: the tour goes on, and is taken up again, at phone settings. */
    fun onHeadphoneAwareNextClicked() {
        AlarmsTourManager.setAlarmsTourManagerStage(AlarmsTourManager.AlarmsTourStage.NavigatePhoneSettingsTutorial)
        headphoneAwareLiveEvent.value = HeadphoneAwareTutorialEvent.PhoneSettingsNavigationEvent
    }

    fun onScreenLoaded() {
        notificationPermissionShown = false
        nearbyPermissionShown = false
        nearbyScanPermissionShown = false
    }

    fun onBackClicked() {
        emit(Step.HeadphonesAware)
    }

    /**
     * Next on the phone settings screen, and every answer to one of its prompts: the next
     * permission still missing is asked for once, then Bluetooth must be on, then Do Not Disturb.
     */
    fun onNextClicked() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !notificationPermissionShown &&
            !SystemSettingsHelper.hasPermission(Manifest.permission.POST_NOTIFICATIONS)
        ) {
            notificationPermissionShown = true
            emit(Step.NotificationPermission())
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!nearbyPermissionShown && !SystemSettingsHelper.hasPermission(Manifest.permission.BLUETOOTH_CONNECT)) {
                nearbyPermissionShown = true
                emit(Step.NearbyDeviceReadings())
                return
            }
            if (!nearbyScanPermissionShown && !SystemSettingsHelper.hasPermission(Manifest.permission.BLUETOOTH_SCAN)) {
                nearbyScanPermissionShown = true
                emit(Step.NearbyDeviceAlarms())
                return
            }
        }
        if (!BluetoothStatus.isBluetoothEnabled()) {
            emit(Step.BluetoothEnableRequired)
            return
        }
        emit(Step.DoNotDisturb)
    }

    fun onPermissionResultReceived() {
        onNextClicked()
    }

    /** The Bluetooth enable request (1002) answered: on to Do Not Disturb whatever the answer. */
    fun onActivityResultReceived(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1002) {
            emit(Step.DoNotDisturb)
        }
    }
}

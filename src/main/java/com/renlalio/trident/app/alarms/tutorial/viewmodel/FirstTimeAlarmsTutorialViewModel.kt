/*
 * Runs a first-run flow with two permission steps: Do Not Disturb access and a phone-settings
 * step. Each request method checks the current state. It then either emits a request event
 * carrying a request code for the screen to act on, or reports the step as done. The screen passes
 * its activity or permission results back in, and they are matched by that same code. The Do Not
 * Disturb path ends by checking, off the main thread, whether any alarm is enabled, and then emits
 * the next-screen event.
 */
package com.renlalio.trident.app.alarms.tutorial.viewmodel

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.SystemSettingsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FirstTimeAlarmsTutorialViewModel: ViewModel() {
    /**
     * These mutable sources are private, and the public getters below expose them only as
     * LiveData, so only this view model can emit events.
     */
    private val firstTimeDoNotDisturbTutorialLiveEvent = LiveEvent<DoNotDisturbTutorialEvent>()
    private val firstTimePhoneSettingsTutorialLiveEvent = LiveEvent<PhoneSettingsTutorialEvent>()

    val doNotDisturbTutorialLiveEvent: LiveData<DoNotDisturbTutorialEvent>
        get() = firstTimeDoNotDisturbTutorialLiveEvent

    val phoneSettingsTutorialLiveEvent: LiveData<PhoneSettingsTutorialEvent>
        get() = firstTimePhoneSettingsTutorialLiveEvent

    /**
     * If at least one alarm enabled, navigate to Home screen
     * else navigate to ConfigureAlarms screen.
     */
    private fun goToHomeOrAlarmsConfigScreen() {
        // The work runs in viewModelScope, so it is cancelled when the view model is cleared. The
        // alarm lookup runs on the IO dispatcher, and the result is assigned back on the main
        // dispatcher, where setting value is allowed.
        viewModelScope.launch {
            val isAtLeastOneAlarmEnabled = withContext(Dispatchers.IO) {
                NotificationUtils.hasAnyAlarmEnabled()
            }
            if (isAtLeastOneAlarmEnabled){
                firstTimeDoNotDisturbTutorialLiveEvent.value =
                    DoNotDisturbTutorialEvent.DoNotDisturbGranted
            }else {
                firstTimeDoNotDisturbTutorialLiveEvent.value =
                    DoNotDisturbTutorialEvent.AlarmsNotConfigured
            }
        }
    }

    private fun isPhoneSettingsPermissionGranted(): Boolean {
        return SystemSettingsHelper.isIgnoringBatteryOptimizations
    }

    private fun isDoNotDisturbAccessGranted(): Boolean {
        return NotificationUtils.isDndAccessGranted()
    }

    /**
     * This public entry skips the access check and goes straight to the alarm-based choice.
     */
    fun proceedToNextScreen() {
        goToHomeOrAlarmsConfigScreen()
    }

    fun start() {
    }

    fun startHeadphoneTutorial() {
    }

    fun onNextClicked() {

    }

    fun onBackClicked() {

    }

    fun onDoNotDisturbDismissed() {
    }

    fun onPhoneSettingsDismissed() {
    }

    fun onDoNotDisturbActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1014 must equal the code sent in DoNotDisturbRequest. Only the request code is checked,
        // so any result moves on to the home-or-config choice.
        if (requestCode == 1014) {
            goToHomeOrAlarmsConfigScreen()
        }
    }

    fun requestDoNotDisturbAccess() {
        // If access is already granted, no request event is sent.
        if (isDoNotDisturbAccessGranted()) {
            goToHomeOrAlarmsConfigScreen()
        } else {
            firstTimeDoNotDisturbTutorialLiveEvent.value = DoNotDisturbTutorialEvent.DoNotDisturbRequest(1014)
        }
    }

    fun onPhoneSettingsActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result with code 1013 counts as done. 1013 is the code sent by
        // requestPhoneSettingsAccess.
        if (requestCode == 1013) {
            firstTimePhoneSettingsTutorialLiveEvent.value = PhoneSettingsTutorialEvent.PhoneSettingsDone
        }
    }

    fun onPhoneSettingsPermissionResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The permission-result path uses the same code and event as the activity-result path, so
        // either route finishes the step.
        if (requestCode == 1013) {
            firstTimePhoneSettingsTutorialLiveEvent.value = PhoneSettingsTutorialEvent.PhoneSettingsDone
        }
    }

    fun requestPhoneSettingsAccess() {
        if (isPhoneSettingsPermissionGranted()) {
            firstTimePhoneSettingsTutorialLiveEvent.value = PhoneSettingsTutorialEvent.PhoneSettingsDone
        } else {
            firstTimePhoneSettingsTutorialLiveEvent.value = PhoneSettingsTutorialEvent.PhoneSettingsRequest(1013)
        }
    }

    /**
     * These are sealed classes, so observers can handle every event with an exhaustive when.
     */
    sealed class DoNotDisturbTutorialEvent {
        /**
         * This is a class rather than an object because it carries the request code the screen
         * must pass back.
         */
        class DoNotDisturbRequest(val requestCode: Int) : DoNotDisturbTutorialEvent()
        object DoNotDisturbGranted : DoNotDisturbTutorialEvent()
        object AlarmsNotConfigured : DoNotDisturbTutorialEvent()
    }

    sealed class PhoneSettingsTutorialEvent {
        class PhoneSettingsRequest(val requestCode: Int) : PhoneSettingsTutorialEvent()
        object PhoneSettingsDone : PhoneSettingsTutorialEvent()
    }
}

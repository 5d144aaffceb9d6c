/*
 * Decides where the app goes after the OS compatibility screen, using shared stage flags in
 * TridentMainActivityManager, StartUpNavigator, AccountManager and HelpStageStore. Each outcome is
 * emitted once through a LiveEvent that the screen observes as osCompatibilityEvent. Most paths
 * reset the help stage to Idle and clear the flag marking that the screen was opened from the main
 * activity, so a later flow does not inherit the old origin.
 */
package com.renlalio.trident.app.oscompatibility.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.help.HelpStageStore
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.startup2.StartUpNavigator
import com.renlalio.trident.app.ui.common.LiveEvent

class OsCompatibilityViewModel : ViewModel() {

    private val startUpManager = StartUpNavigator
    private val libreAccountManager = AccountManager
    private val tridentMainActivityManager = TridentMainActivityManager
    private val helpDataManager = HelpStageStore
    private val event = LiveEvent<OsCompatibilityEvent>()

    val osCompatibilityEvent: LiveData<OsCompatibilityEvent>
        get() = event

    /**
     * True only when the main activity is navigating to help and the help stage is OS
     * compatibility; every call also logs a view-compatibility analytics event, including the
     * nested calls from onCompatibilityContinue and navigateAfterCompatibility.
     */
    fun isOsCompatibilityRequired(): Boolean {
        val osCompatibilityRequired: Boolean =
            tridentMainActivityManager.tridentMainActivityStage ===
                    TridentMainActivityManager.TridentMainActivityStage.NavigateHelp && helpDataManager.helpStage ===
                    HelpStageStore.HelpStage.OSCompatibility
        val bundle = Bundle()
        bundle.putString("origin", "help")
        bundle.putString("status", "untested")
        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmUpdates.ViewCompatibility.key, bundle)
        return osCompatibilityRequired
    }

    fun showCompatibilityPrompt() {
        event.value = OsCompatibilityEvent.ShowCompatibilityPrompt
    }

    /**
     * Branches on the origin flag: from the main activity it goes to the default screen;
     * otherwise, during account startup, getGetStartedNow picks country confirmation for true or
     * sign-in for false, and a null result emits nothing.
     */
    fun onCompatibilityFlowComplete() {
        helpDataManager.helpStage = HelpStageStore.HelpStage.Idle
        if (tridentMainActivityManager.startOSCompatibilityFragmentFromTridentMainActivity) { //if this is coming from trident app main activity
            tridentMainActivityManager.startOSCompatibilityFragmentFromTridentMainActivity = false
            event.value = OsCompatibilityEvent.NavigateDefault
        } else {
            tridentMainActivityManager.startOSCompatibilityFragmentFromTridentMainActivity = false
            if (startUpManager.getStartUpStage() === StartUpNavigator.StartUpStage.NavigateAccount) {
                if (libreAccountManager.getGetStartedNow() == true) {
                    libreAccountManager.setAccountStage(AccountManager.AccountStage.NavigateCountryConfirmation)
                    event.value = OsCompatibilityEvent.NavigateCountryConfirmation
                } else if (libreAccountManager.getGetStartedNow() == false) {
                    libreAccountManager.setAccountStage(AccountManager.AccountStage.NavigateSignIn)
                    event.value = OsCompatibilityEvent.NavigateSignIn
                }
            }
        }
    }

    /**
     * When opened from the main activity, it navigates onward only if help still requires
     * compatibility and otherwise just dismisses the prompt; when opened elsewhere it always
     * navigates onward.
     */
    fun onCompatibilityContinue() {
        if (tridentMainActivityManager.startOSCompatibilityFragmentFromTridentMainActivity) {
            if (isOsCompatibilityRequired()) {
                tridentMainActivityManager.startOSCompatibilityFragmentFromTridentMainActivity = false
                navigateAfterCompatibility()
            } else {
                helpDataManager.helpStage = HelpStageStore.HelpStage.Idle
                event.value = OsCompatibilityEvent.DismissCompatibilityPrompt
            }
        } else {
            navigateAfterCompatibility()
        }
    }

    /**
     * Account startup moves the startup stage to the landing screen and navigates there; sensor
     * results go to landing unless help still requires compatibility, in which case default; any
     * other stage goes to default. The help stage is reset to Idle only after this check, because
     * isOsCompatibilityRequired reads it.
     */
    fun navigateAfterCompatibility() {
        if (startUpManager.getStartUpStage() === StartUpNavigator.StartUpStage.NavigateAccount) {
            startUpManager.setStartUpStage(StartUpNavigator.StartUpStage.LandingScreen)
            event.value = OsCompatibilityEvent.NavigateLanding
        } else if (startUpManager.getStartUpStage() === StartUpNavigator.StartUpStage.NavigateSensorResults) {
            tridentMainActivityManager.startOSCompatibilityFragmentFromTridentMainActivity = false
            if (!isOsCompatibilityRequired()) {
                event.value = OsCompatibilityEvent.NavigateLanding
            } else {
                event.value = OsCompatibilityEvent.NavigateDefault
            }
        } else {
            event.value = OsCompatibilityEvent.NavigateDefault
        }
        helpDataManager.helpStage = HelpStageStore.HelpStage.Idle
    }

    sealed class OsCompatibilityEvent {
        object ShowCompatibilityPrompt : OsCompatibilityEvent()
        object DismissCompatibilityPrompt : OsCompatibilityEvent()
        object NavigateCountryConfirmation : OsCompatibilityEvent()
        object NavigateSignIn : OsCompatibilityEvent()
        object NavigateDefault : OsCompatibilityEvent()
        object NavigateLanding : OsCompatibilityEvent()
    }
}

/*
 * Checks whether alarms can run, posts the outcome to the view model's alarms-unavailable event
 * and decides whether to post a notification. It takes the first failure from the permission
 * handler's list and compares the full list with model.lastAuFailedList. That field is the state
 * remembered for the next call, so callers should run checks one after another. The rule argument
 * only matters for failures that are neither sensor-signal nor nearby-devices.
 */
package com.renlalio.trident.app.core.alarms

import compatibility.AppCompatibility
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure
import com.renlalio.trident.app.core.alarms.model.PostNotificationRule
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.util.ConditionListComparator

suspend fun checkAlarmUnavailableFailures(model: TridentMainViewModel, rule:PostNotificationRule ) {

    // Exits only when both are false: the feature is disabled and no alarms are configured.
    if (!model.libreAccountManager.isAlarmsFeatureEnabled() && !model.notificationUtils.hasAlarmsConfigured()) {
        return
    }

    // Nothing to check while incompatible
    if (AppCompatibility.current() == AppCompatibility.INCOMPATIBLE) {
        return
    }

    if (model.notificationUtils.areAlarmsAvailable()) {
        model._alarmsUnavailableLiveEvent.postValue(AlarmConditionFailure.Success)
        if (model.isAlarmUnavailablePresent()) {
            model.postAuNotification(true)
        }
        return
    }

    val failedConditions: List<AlarmConditionFailure> = model.alarmPermissionHandler.verifyAlarmsPermissions()
    // An empty list yields Success, so no failures is treated like a passing check.
    val firstFailingCondition = failedConditions.getOrElse(0) { AlarmConditionFailure.Success }


    model._alarmsUnavailableLiveEvent.postValue(firstFailingCondition)
    model.missedNotificationHandler.onAlarmConditionCheck(firstFailingCondition)
    val dndInfo: TridentMainViewModel.AuDndInfo = model.checkAlarmUnavailableDND()

    if (firstFailingCondition == AlarmConditionFailure.Success) {
        if (model.isAlarmUnavailablePresent()) {
            model.postAuNotification(true)
        }
        model.lastAuFailedList = emptyList();
    } else if (firstFailingCondition is AlarmConditionFailure.SensorSignalFailed) {
        ConditionListComparator.logComparison(
            Logger,
            "TridentMainViewModel",
            model.lastAuFailedList,
            failedConditions
        );
        // True when ConditionListComparator.differs reports that the lists differ, despite the
        // name.
        val equal: Boolean = ConditionListComparator.differs(
            model.lastAuFailedList,
            failedConditions
        );
        if (equal) {
            model.postAuNotification(true)
            model.lastAuFailedList = failedConditions;
        }
    } else if (firstFailingCondition is AlarmConditionFailure.NearByDevicesFailed) {
        // Posts with false only when no alarms-unavailable notification is already present.
        if (!model.isAlarmUnavailablePresent()) {
            model.postAuNotification(false)
        }
    } else {
        ConditionListComparator.logComparison(
            Logger,
            "TridentMainViewModel",
            model.lastAuFailedList,
            failedConditions
        );
        // Any other rule leaves lastAuFailedList unchanged.
        when (rule) {
            PostNotificationRule.PostIfChangeFromLastCheck -> {

                val statesAreDifferent = ConditionListComparator.differs(
                    model.lastAuFailedList,
                    failedConditions
                );
                if (statesAreDifferent) {
                    model.handleNewAuConditions(dndInfo);
                }
                // Stored even when nothing changed, so the next call compares against this check's
                // list.
                model.lastAuFailedList = failedConditions;
            }

            else -> {}
        }
    }
}

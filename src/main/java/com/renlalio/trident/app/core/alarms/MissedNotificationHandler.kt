/*
 * Delivers a missed-notification record to the screen. If the live event has active observers, the
 * record is posted at once; otherwise it is saved in preferences under a single key. pop, which
 * activityStart calls, reads that saved record, clears the key and posts the record, so each saved
 * record is delivered once. Any alarm condition result other than NotificationsOff also clears the
 * saved record.
 */
package com.renlalio.trident.app.core.alarms

import androidx.lifecycle.LiveData
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure
import com.renlalio.trident.app.frameworks.storage.preference.PreferenceService
import com.renlalio.trident.app.frameworks.storage.preference.set
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.ui.common.LiveEvent

class MissedNotificationHandler {

    private val preferences: PreferenceService by lazy { ServiceDirectory.INSTANCE.storageService.preferences }
    private val _missNotificationLiveEvent = LiveEvent<MissedNotificationInfo>()

    fun activityStart() {
        pop()
    }

    fun addMissedNotification(channelId: String, title: String, message: String, smallIcon: Int) {
        val info = MissedNotificationInfo(channelId, title, message, smallIcon)
        set(info)
    }

    fun getMissNotificationLiveEvent(): LiveData<MissedNotificationInfo> {
        return _missNotificationLiveEvent
    }

    fun onAlarmConditionCheck(alarmConditionFailure: AlarmConditionFailure) {
        if (alarmConditionFailure !is AlarmConditionFailure.NotificationsOff) {
            preferences.put(PREF_KEY_MISSED_NOTIFICATION, null)
        }
    }

    fun pop() {
        val missedInfo =
            preferences.read(
                PREF_KEY_MISSED_NOTIFICATION,
                MissedNotificationInfo::class.java,
                null
            ) ?: return

        preferences.put(PREF_KEY_MISSED_NOTIFICATION, null)
        _missNotificationLiveEvent.postValue(missedInfo)
    }

    fun set(missedNotificationInfo: MissedNotificationInfo) {
        // With no active observer, the record goes to preferences instead, where pop picks it up
        // on the next activity start.
        if (_missNotificationLiveEvent.hasActiveObservers()) {
            _missNotificationLiveEvent.postValue(missedNotificationInfo)
        } else {
            preferences.set(PREF_KEY_MISSED_NOTIFICATION, missedNotificationInfo)
        }
    }

    companion object {
        private const val PREF_KEY_MISSED_NOTIFICATION = "PREF_KEY_MISSED_NOTIFICATION"
    }
}

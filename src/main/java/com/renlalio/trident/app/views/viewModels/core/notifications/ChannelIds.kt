/*
 * Each function returns one fixed literal. Android keys a channel by its id, so changing a string
 * makes a separate channel rather than renaming the existing one.
 */
package com.renlalio.trident.app.views.viewModels.core.notifications

/**
 * Ids of the notification channels that TridentNotificationsManager creates.
 */
object ChannelIds {
    fun alarmChannel(): String = "Low Glucose Notification Channel ID"

    fun fixedLowAlarmChannel(): String = "Fixed Low Notification Channel ID"

    fun reminderChannel(): String = "Scheduled Reminder Notification Channel ID"

    fun ongoingChannel(): String = "Sensor Status Notification Channel ID"
}

package com.renlalio.trident.app.activities

import com.renlalio.trident.app.util.NotificationUtils

class PostWelcomeSettler(private val activity: TridentMainActivity) {
    fun settle() {
        // Create the DND notification channels when any alarm is enabled
        if (com.renlalio.trident.app.util.NotificationUtils.hasAnyAlarmEnabled())
            activity.tridentNotificationsManager.createDndNotificationChannels()
        activity.checkAlarmUnavailable2()
    }
}

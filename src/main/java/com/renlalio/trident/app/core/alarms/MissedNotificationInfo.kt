/*
 * Data for one missed notification; only channelId may be null.
 */
package com.renlalio.trident.app.core.alarms

data class MissedNotificationInfo(
    val channelId: String?,
    val title: String,
    val message: String,
    val smallIcon: Int
)

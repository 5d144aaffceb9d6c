/*
 * Routes notification events from the event bus to GlucoseAlarmService and builds the Android
 * notification channels. registerNotificationBusEvents subscribes one handler per event type. Each
 * handler maps its event to a numeric result code and usually packs the event into a Bundle under
 * the key "Event", then calls postEventNotification. postEventNotification either forwards the
 * code and bundle to GlucoseAlarmService.sendNotificationOnChannel or, while NotificationUtils
 * reports alarms unavailable in DND, drops most codes and records sensor state on
 * TridentMainActivityManager instead. The channel methods are separate from the bus: each channel
 * is created only when it is missing, unless overrideIfExist forces it to be rebuilt.
 */
package com.renlalio.trident.app.services.notificationService

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.os.Bundle
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.frameworks.alarms.events.AMAlarmNotifyEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorEndingEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWarmupCompleteEvent
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.services.GlucoseAlarmService
import com.renlalio.trident.app.services.notificationEvents.NMAlarmsUnavailableEvent
import com.renlalio.trident.app.services.notificationEvents.NMClearAllNotificationsForCategoryEvent
import com.renlalio.trident.app.services.notificationEvents.NMFixedLowGlucoseEvent
import com.renlalio.trident.app.services.notificationEvents.NMHighGlucoseEvent
import com.renlalio.trident.app.services.notificationEvents.NMLowGlucoseEvent
import com.renlalio.trident.app.services.notificationEvents.NMSignalLossEvent
import com.renlalio.trident.app.services.notificationEvents.NMUserReminderEvent
import com.renlalio.trident.app.services.notificationEvents.NMUserTimerEvent
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.SoundUtils
import com.freestylelibre3.app.gb.R

/**
 * Trident notification manager: forwards notification events from the event bus to [GlucoseAlarmService].
 */
class TridentNotificationsManager constructor(private val context: Context) {

    /**
     * Read from Bootstrapper on first use, which is the first register or unregister call, so
     * Bootstrapper.eventBus must be set up before either runs.
     */
    private val eventBus: EventBus by lazy { Bootstrapper.eventBus }
    /**
     * Set to true only at the end of createDndNotificationChannels and never set back to false
     * here, so it records that the method ran, not that any channel was actually new.
     */
    var dndNotificationChannelsCreated = false
    /**
     * The non-null assertion throws on first access if the system returns no NotificationManager.
     */
    val notificationManager: NotificationManager by lazy { context.getSystemService(NotificationManager::class.java)!! }

    companion object {
        private const val SENSOR_STATUS_NOTIFICATION_CHANNEL_ID = "Sensor Status Notification Channel ID"
        /**
         * Three of the registrations below share this one receiver ID, and it is the only ID
         * passed for them when unregistering.
         */
        private val RECEIVER_ID_TRIDENT_NOTIFICATION_MANAGER = "ReceiverIdTridentNotificationsManager"

        /**
         * Notification importance level for the notification channels
         */
        private const val NON_DND_CHANNEL_IMPORTANCE = NotificationManager.IMPORTANCE_HIGH
    }

    /**
     * Built once on first access. If a channel with this ID already exists, the system's copy is
     * returned as it is, and none of the settings below are applied to it.
     */
    val sensorNotificationChannel: NotificationChannel by lazy {
        var notificationChannel = notificationManager.getNotificationChannel(SENSOR_STATUS_NOTIFICATION_CHANNEL_ID)

        if (notificationChannel == null) {
            // The channel name comes from a string resource, so it follows the device locale when
            // the channel is first created.
            val notificationChannelName = context.getString(R.string.android8_notification_setting2)

            notificationChannel = NotificationChannel(SENSOR_STATUS_NOTIFICATION_CHANNEL_ID, notificationChannelName, NON_DND_CHANNEL_IMPORTANCE)
            notificationChannel.setName(notificationChannelName)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = 10
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationChannel.enableVibration(true)
            notificationChannel.setShowBadge(false)

            // This is the last setting before createNotificationChannel. Settings made on the
            // object after the channel is registered are not passed to the system by this code.
            notificationChannel.setBypassDnd(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        notificationChannel
    }

    /**
     * Create notification channels for signal loss, scheduled reminders and errors
     */
    fun createNonDndNotificationChannels(overrideIfExist: Boolean = false) {

        // NotificationManager
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Signal Loss Notification Channel ID
        if (notificationManager.getNotificationChannel("Signal Loss Notification Channel ID") == null || overrideIfExist) {
            // With overrideIfExist true, the channel is rebuilt and registered again under the
            // same ID, even if it already exists.
            val notificationChannelName = context.getString(R.string.alarm_signal_loss)
            // The silent raw resource is set as the channel sound. Among the three channels in
            // this method, only signal loss sets a sound; the other two keep the channel's default
            // sound.
            val audioUri = SoundUtils.getRawResourceUri(context, R.raw.silent)
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()
            // Apart from the name and the sound, this channel has the same settings as every other
            // channel in this class: high importance, lights, public lockscreen visibility,
            // vibration, no badge and DND bypass.
            val notificationChannel = NotificationChannel("Signal Loss Notification Channel ID", notificationChannelName, NON_DND_CHANNEL_IMPORTANCE)
            notificationChannel.name = notificationChannelName
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = 10
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationChannel.enableVibration(true)
            notificationChannel.setShowBadge(false)
            notificationChannel.setBypassDnd(true)
            notificationChannel.setSound(audioUri, audioAttributes)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // Scheduled Reminder Notification Channel ID
        if (notificationManager.getNotificationChannel("Scheduled Reminder Notification Channel ID") == null || overrideIfExist) {
            // The Scheduled Reminder channel has no setSound call, so its sound is left at the
            // channel default.
            val notificationChannelName = this.context.getString(R.string.android8_notification_setting1)

            val notificationChannel = NotificationChannel("Scheduled Reminder Notification Channel ID", notificationChannelName, NON_DND_CHANNEL_IMPORTANCE)
            notificationChannel.name = notificationChannelName
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = 10
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationChannel.enableVibration(true)
            notificationChannel.setShowBadge(false)
            notificationChannel.setBypassDnd(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // Errors Notification Channel ID
        if (notificationManager.getNotificationChannel("Errors Notification Channel ID") == null || overrideIfExist) {
            // The Errors channel is set up like Scheduled Reminder and differs only in its ID and
            // name.
            val notificationChannelName = context.getString(R.string.android8_notification_setting3)

            val notificationChannel = NotificationChannel("Errors Notification Channel ID", notificationChannelName, NON_DND_CHANNEL_IMPORTANCE)
            notificationChannel.name = notificationChannelName
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = 10
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationChannel.enableVibration(true)
            notificationChannel.setShowBadge(false)
            notificationChannel.setBypassDnd(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * Create notification channels for dnd alarms
     */
    fun createDndNotificationChannels(overrideIfExist: Boolean = false) {
        // This is a separate lookup of the NotificationManager service, done alongside the lazy
        // property. It returns the same system service.
        val notificationManager = this.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // One sound and one set of audio attributes are shared by all three DND alarm channels.
        // Each of them plays the silent raw resource.
        val audioUri = SoundUtils.getRawResourceUri(context, R.raw.silent)
        val audioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()

        // Low Glucose Notification Channel ID
        if (notificationManager.getNotificationChannel("Low Glucose Notification Channel ID") == null || overrideIfExist) {
            val notificationChannelName = context.getString(R.string.alarm_low_glucose)

            val notificationChannel = NotificationChannel("Low Glucose Notification Channel ID", notificationChannelName, NON_DND_CHANNEL_IMPORTANCE)
            notificationChannel.name = notificationChannelName
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = 10
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationChannel.enableVibration(true)
            notificationChannel.setShowBadge(false)
            notificationChannel.setBypassDnd(true)
            notificationChannel.setSound(audioUri, audioAttributes)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // High Glucose Notification Channel ID
        if (notificationManager.getNotificationChannel("High Glucose Notification Channel ID") == null || overrideIfExist) {
            // Configured exactly like the Low Glucose channel except for the ID and the name.
            val notificationChannelName = context.getString(R.string.alarm_high_glucose)

            val notificationChannel = NotificationChannel("High Glucose Notification Channel ID", notificationChannelName, NON_DND_CHANNEL_IMPORTANCE)
            notificationChannel.name = notificationChannelName
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = 10
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationChannel.enableVibration(true)
            notificationChannel.setShowBadge(false)
            notificationChannel.setBypassDnd(true)
            notificationChannel.setSound(audioUri, audioAttributes)

            notificationManager.createNotificationChannel(notificationChannel)
        }

        // Fixed Low Notification Channel ID (optional)
        if ((notificationManager.getNotificationChannel("Fixed Low Notification Channel ID") == null) and NotificationUtils.isFixedLowAlarmEnabled()
            || overrideIfExist) {
            // The infix and evaluates both sides and binds tighter than ||. The channel is created
            // when it is missing and the fixed-low alarm is enabled, or whenever overrideIfExist
            // is true. An override therefore creates it even when the alarm is disabled.
            val notificationChannelName = context.getString(R.string.alarm_serious_low_glucose)

            val notificationChannel = NotificationChannel("Fixed Low Notification Channel ID", notificationChannelName, NON_DND_CHANNEL_IMPORTANCE)
            notificationChannel.name = notificationChannelName
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = 10
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationChannel.enableVibration(true)
            notificationChannel.setShowBadge(false)
            notificationChannel.setBypassDnd(true)
            notificationChannel.setSound(audioUri, audioAttributes)

            notificationManager.createNotificationChannel(notificationChannel)
        }

        // This flag is set even when every channel already existed and nothing was created.
        dndNotificationChannelsCreated = true
    }

    /**
     * Post given event notification to [GlucoseAlarmService]
     * @param resultCode notification type code
     * @param resultData notification data
     */
    private fun postEventNotification(resultCode: Int, resultData: Bundle? = null) {
        // Outside the alarms-unavailable-DND state, every result code passes straight through with
        // its bundle.
        if (!NotificationUtils.isAlarmsUnavailableDnd()) {
            GlucoseAlarmService.sendNotificationOnChannel(context, resultCode, resultData)
        } else {
            // Comparing with true treats both null and false as "not yet sent". The first event of
            // any code in this state is forwarded, and the flag is set first so that later events
            // fall through to the filter below.
            if (TridentMainActivityManager.alarmsUnavailableDNDFirst != true) {
                TridentMainActivityManager.alarmsUnavailableDNDFirst = true
                GlucoseAlarmService.sendNotificationOnChannel(context, resultCode, resultData)
            } else {

                // Once the first event has been sent, only 1035 is forwarded. 1060 and 1075 only
                // update TridentMainActivityManager, and every other code is dropped. For example,
                // a low glucose event arrives as 1020, falls to the else branch and shows nothing.
                // Clear-all (1050) and app-stopped (1090) are dropped the same way.
                when (resultCode) {
                    // Signal loss is still sent while alarms are unavailable in DND
                    1035 -> {
                        GlucoseAlarmService.sendNotificationOnChannel(context, resultCode, resultData)
                    }
                    // Sensor ready
                    1060 -> {
                        // Records that warm-up completed, so the information survives even though
                        // no notification is shown.
                        TridentMainActivityManager.alarmsUnavailableSensorReadyUpdate = true
                    }
                    // Sensor ending
                    1075 -> {
                        // The bundle's "Event" entry is the AMSensorEndingEvent stored by the
                        // handler for sensor ending events, which is the only caller that sends
                        // 1075.
                        val sensorEndingEvent = resultData?.get("Event") as AMSensorEndingEvent
                        // Only these three remainingMinutes values are recorded. Any other value
                        // leaves alarmsUnavailableSensorExpires unchanged.
                        when (sensorEndingEvent.remainingMinutes) {
                            4320 -> {
                                TridentMainActivityManager.alarmsUnavailableSensorExpires = 4320
                            }
                            1440 -> {
                                TridentMainActivityManager.alarmsUnavailableSensorExpires = 1440
                            }
                            60 -> {
                                TridentMainActivityManager.alarmsUnavailableSensorExpires = 60
                            }
                        }
                    }
                    else -> {
                        // Other alarms are ignored while alarms are unavailable in DND
                    }
                }
            }
        }
    }

    /**
     * Clear all notifications
     */
    fun clearAllNotifications() {
        // Sends the same code as the category-clear event but with no bundle. In the DND filter it
        // is not one of the handled codes, so it is dropped after the first event.
        postEventNotification(1050)
    }

    fun showAppStoppedNotification() {
        // This has no bundle. Like 1050, it is dropped by the DND filter once the first event has
        // been sent.
        postEventNotification(1090)
    }

    fun applicationStart() {
        // Starting the application does nothing more than subscribe the bus handlers.
        registerNotificationBusEvents()
    }

    /**
     * Every handler casts its argument to the registered class and throws if the bus delivers an
     * object of another type. The Intents are never started; they only act as builders for the
     * Bundle passed on to GlucoseAlarmService.
     */
    fun registerNotificationBusEvents() {

        // Clear all notifications for category
        eventBus.registerEvent("NMClearAllNotificationsForCategoryEventID", NMClearAllNotificationsForCategoryEvent::class.java, false) { e: Any? ->
            (e as NMClearAllNotificationsForCategoryEvent).also {
                // The category event is not added to the Intent, so the bundle carries nothing
                // from the event. The clear request therefore does not pass on which category it
                // came from.
                postEventNotification(1050, Intent(context, TridentNotificationsManager::class.java).extras)
            }
        }

        // Alarms unavailable: 1055 clears, 1010 creates
        eventBus.registerEvent("NMAlarmsUnavailableEventID", NMAlarmsUnavailableEvent::class.java, false) { e: Any? ->
            (e as NMAlarmsUnavailableEvent).also {
                // putExtra with a custom object compiles only if the event class is Parcelable or
                // Serializable. The event is read back from the bundle under the same "Event" key.
                val intent = Intent(context, TridentNotificationsManager::class.java)
                intent.putExtra("Event", it)
                // cancelPreviousAlarm alone decides the code: true sends 1055 and false sends
                // 1010. Either way the event travels in the bundle.
                if (it.cancelPreviousAlarm) {
                    postEventNotification(1055, intent.extras)
                } else {
                    postEventNotification(1010, intent.extras)
                }
            }
        }

        // Fixed-low, high and low glucose events map to 1015, 1025 and 1020, and are all dropped
        // by the DND filter after the first event.
        eventBus.registerEvent("NMFixedLowGlucoseEventID", NMFixedLowGlucoseEvent::class.java, false) { e: Any? ->
            (e as NMFixedLowGlucoseEvent).also {
                val intent = Intent(context, TridentNotificationsManager::class.java)
                intent.putExtra("Event", it)
                postEventNotification(1015, intent.extras)
            }
        }

        eventBus.registerEvent("NMHighGlucoseEventID", NMHighGlucoseEvent::class.java, false) { e: Any? ->
            (e as NMHighGlucoseEvent).also {
                val intent = Intent(context, TridentNotificationsManager::class.java)
                intent.putExtra("Event", it)
                postEventNotification(1025, intent.extras)
            }
        }

        eventBus.registerEvent("NMLowGlucoseEventID", NMLowGlucoseEvent::class.java, false) { e: Any? ->
            (e as NMLowGlucoseEvent).also {
                val intent = Intent(context, TridentNotificationsManager::class.java)
                intent.putExtra("Event", it)
                postEventNotification(1020, intent.extras)
            }
        }

        // Signal loss (1035) is the only code this class still forwards after the first event
        // while alarms are unavailable in DND.
        eventBus.registerEvent("NMSignalLossEventID", NMSignalLossEvent::class.java, false) { e: Any? ->
            (e as NMSignalLossEvent).also {
                val intent = Intent(context, TridentNotificationsManager::class.java)
                intent.putExtra("Event", it)
                postEventNotification(1035, intent.extras)
            }
        }

        // User reminders map to 1040 and user timers map to 1045. Both carry their event in the
        // bundle.
        eventBus.registerEvent("NMUserReminderEventID", NMUserReminderEvent::class.java, false) { e: Any? ->
            (e as NMUserReminderEvent).also {
                val intent = Intent(context, TridentNotificationsManager::class.java)
                intent.putExtra("Event", it)
                postEventNotification(1040, intent.extras)
            }
        }

        eventBus.registerEvent("NMUserTimerEventID", NMUserTimerEvent::class.java, false) { e: Any? ->
            (e as NMUserTimerEvent).also {
                val intent = Intent(context, TridentNotificationsManager::class.java)
                intent.putExtra("Event", it)
                postEventNotification(1045, intent.extras)
            }
        }

        eventBus.registerEvent(RECEIVER_ID_TRIDENT_NOTIFICATION_MANAGER, AMSensorWarmupCompleteEvent::class.java, false) { e: Any? ->
            (e as AMSensorWarmupCompleteEvent).also {
                // No event data is attached here. The 1060 branch in postEventNotification only
                // sets a flag and never reads the bundle.
                postEventNotification(1060, Intent(context, TridentNotificationsManager::class.java).extras)
            }
        }

        eventBus.registerEvent(RECEIVER_ID_TRIDENT_NOTIFICATION_MANAGER, AMSensorEndingEvent::class.java, false) { e: Any? ->
            (e as AMSensorEndingEvent).also {
                val intent = Intent(context, TridentNotificationsManager::class.java)
                intent.putExtra("Event", it)
                postEventNotification(1075, intent.extras)
            }
        }

        eventBus.registerEvent(RECEIVER_ID_TRIDENT_NOTIFICATION_MANAGER, AMAlarmNotifyEvent::class.java, false) { e: Any? ->
            val AMAlarmNotifyEvent = e as AMAlarmNotifyEvent

            // Only alarmId 6 with notifyType 1 or 2 enters this branch. Within it, a lifeCount of
            // 0 comes first, then isReplaceSensorError. For example, lifeCount 5 with
            // isReplaceSensorError false posts 1070.
            if ((AMAlarmNotifyEvent.alarmId == 6
                    ) && (AMAlarmNotifyEvent.notifyType == 1
                    || AMAlarmNotifyEvent.notifyType == 2
                    )
            ) {
                if (AMAlarmNotifyEvent.lifeCount == 0) {
                    // This check runs before postEventNotification, so the sensor-ended case is
                    // never forwarded as the first event in the DND state.
                    if (!NotificationUtils.isAlarmsUnavailableDnd()) {
                        // Sensor ended
                        postEventNotification(1030)
                    } else {
                        // The whole event is stored rather than a flag, so its data stays
                        // available after the DND state ends.
                        TridentMainActivityManager.alarmsUnavailableSensorEnded = AMAlarmNotifyEvent
                    }
                } else if (AMAlarmNotifyEvent.isReplaceSensorError) {
                    // Replace sensor
                    postEventNotification(1065)
                } else {
                    // Check sensor
                    postEventNotification(1070)
                }
            }

            // This check runs whatever the block above did. With notifyType 3, only alarmId 3, 1
            // or 4 posts a code (1080, 1085 or 1095). Any other alarmId posts nothing.
            if (AMAlarmNotifyEvent.notifyType == 3) {
                if (AMAlarmNotifyEvent.alarmId == 3) {
                    postEventNotification(1080)
                }
                if (AMAlarmNotifyEvent.alarmId == 1) {
                    postEventNotification(1085)
                }
                if (AMAlarmNotifyEvent.alarmId == 4) {
                    postEventNotification(1095)
                }
            }
        }
    }

    /**
     * Unregister all notification bus events
     */
    fun unregisterNotificationBusEvents() {
        // The IDs match the ones used in registerNotificationBusEvents. The last call passes the
        // single ID that the warm-up, sensor-ending and alarm-notify registrations share.
        eventBus.unRegisterReceiver("NMClearAllNotificationsForCategoryEventID")
        eventBus.unRegisterReceiver("NMAlarmsUnavailableEventID")
        eventBus.unRegisterReceiver("NMFixedLowGlucoseEventID")
        eventBus.unRegisterReceiver("NMHighGlucoseEventID")
        eventBus.unRegisterReceiver("NMLowGlucoseEventID")
        eventBus.unRegisterReceiver("NMSignalLossEventID")
        eventBus.unRegisterReceiver("NMUserReminderEventID")
        eventBus.unRegisterReceiver("NMUserTimerEventID")
        eventBus.unRegisterReceiver(RECEIVER_ID_TRIDENT_NOTIFICATION_MANAGER)
    }

    /**
     * Check if given notification id is on notification center
     * @param notificationId id of the notification to look for
     * @return true if id is in list
     */
    fun isAlarmIdOnNotificationCenter(notificationId: Int): Boolean {
        // activeNotifications lists only notifications posted by this app that are still showing.
        // The search is linear, compares only the numeric id and ignores tags, so any notification
        // with that id returns true.
        val activeNotifications = notificationManager.activeNotifications
        for (statusBarNotification in activeNotifications) {
            if (statusBarNotification.id == notificationId) {
                return true
            }
        }
        return false
    }

}

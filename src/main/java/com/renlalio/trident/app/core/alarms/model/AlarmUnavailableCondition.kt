/*
 * Models the conditions that can make alarms unavailable, as a sealed hierarchy whose members each
 * render one diagnostic text through getInfoText. Most members wrap an optional
 * AlarmConditionFailure. Their init blocks accept only the one matching failure subtype, and their
 * text prints true when no failure was given. The bucket classes collect per-channel entries
 * through their add methods and render a header followed by each entry. The FixedLowOverrideDnD
 * member instead reads NotificationUtils at the moment its text is built.
 */
package com.renlalio.trident.app.core.alarms.model

import com.renlalio.trident.app.util.NotificationUtils

sealed class AlarmUnavailableCondition {
    /**
     * Each subtype returns its own human-readable status. The bucket subtypes return several
     * newline-terminated lines, and the others return a single "label: value" line.
     */
    abstract fun getInfoText(): String

    /**
     * Prints the flag as given, so here true means the user has visited alarms, not that a failure
     * is absent.
     */
    class FirstTime(private val userDidVisitAlarms: Boolean): AlarmUnavailableCondition() {
        override fun getInfoText(): String  {
            return "User visited alarms at least once: $userDidVisitAlarms"
        }
    }

    /**
     * A null failure means the check passed, so ActiveSensor(null) renders "Sensor is Active:
     * true" and any accepted failure renders false.
     */
    class ActiveSensor(private val sensorActiveFailed: AlarmConditionFailure?): AlarmUnavailableCondition() {
        override fun getInfoText(): String  {
            return "Sensor is Active: " + (sensorActiveFailed == null).toString()
        }

        /**
         * Runs at construction, so a failure of the wrong subtype throws IllegalArgumentException
         * with no message before the object exists; null is always accepted.
         */
        init {
            if (sensorActiveFailed != null && sensorActiveFailed !is AlarmConditionFailure.SensorActiveFailed) {
                throw IllegalArgumentException()
            }
        }
    }

    /**
     * Same null-means-passed rule: BluetoothEnabled(null) renders "Bluetooth is enabled: true".
     */
    class BluetoothEnabled(private val bluetoothFailed: AlarmConditionFailure?): AlarmUnavailableCondition() {
        override fun getInfoText(): String  {
            return "Bluetooth is enabled: " + (bluetoothFailed == null).toString()
        }

        /**
         * Only AlarmConditionFailure.BluetoothFailed or null gets past this check.
         */
        init {
            if (bluetoothFailed != null && bluetoothFailed !is AlarmConditionFailure.BluetoothFailed) {
                throw IllegalArgumentException()
            }
        }
    }

    /**
     * Despite the parameter name, a null value renders "App Notifications ON: true".
     */
    class NotificationsOff(private val notificationsOff: AlarmConditionFailure?): AlarmUnavailableCondition() {
        override fun getInfoText(): String  {
            return "App Notifications ON: " + (notificationsOff  == null).toString()
        }

        init {
            if (notificationsOff  != null && notificationsOff !is AlarmConditionFailure.NotificationsOff) {
                throw IllegalArgumentException()
            }
        }
    }

    /**
     * A null value renders "System Sound not muted: true"; only the SystemSoundMuted failure
     * subtype is accepted.
     */
    class SystemSoundMuted(private val systemSoundMuted: AlarmConditionFailure?): AlarmUnavailableCondition() {
        override fun getInfoText(): String  {
            return "System Sound not muted: " + (systemSoundMuted  == null).toString()
        }

        init {
            if (systemSoundMuted  != null && systemSoundMuted !is AlarmConditionFailure.SystemSoundMuted) {
                throw IllegalArgumentException()
            }
        }
    }

    /**
     * Entries are kept in the order they are added, and duplicates for the same channel are kept
     * and printed again.
     */
    class ChannelEnabledBucket(): AlarmUnavailableCondition() {
        private val notificationChannelEnabledList = mutableListOf<ChannelEnabled>()
        fun addChannelEnabled(channelEnabled: ChannelEnabled) {
            notificationChannelEnabledList.add(channelEnabled)
        }
        /**
         * Ends with a trailing newline. With entries A enabled and B disabled, it yields "Channel
         * Enable Status:\nA: true\nB: false\n", and an empty bucket yields only the header and one
         * newline.
         */
        override fun getInfoText(): String  {
            val infoText = buildString {
                append("Channel Enable Status:")
                append('\n')
                for (channelBlocked in notificationChannelEnabledList) {
                    append(channelBlocked.getInfoText())
                    append('\n')
                }
            }
            return infoText
        }
    }
    /**
     * Is itself a condition, so it can be rendered alone as "name: true" or gathered into
     * ChannelEnabledBucket.
     */
    class ChannelEnabled(private val channelName: String, private val enabled: Boolean): AlarmUnavailableCondition() {
        override fun getInfoText(): String {
            return channelName + ": " + enabled.toString()
        }
    }

    /**
     * Follows the same collect-then-render pattern as ChannelEnabledBucket, using its own header
     * and ChannelImportanceSetUrgent entries.
     */
    class ChannelImportanceSetUrgentBucket(): AlarmUnavailableCondition() {
        private val channelImportanceSetUrgentList = mutableListOf<ChannelImportanceSetUrgent>()
        fun addChannelSetUrgent(channelSetUrgent: ChannelImportanceSetUrgent) {
            channelImportanceSetUrgentList.add(channelSetUrgent)
        }
        override fun getInfoText(): String  {
            val infoText = buildString {
                append("Channel Set Urgent Status:")
                append('\n')
                for (channelSetUrgent in channelImportanceSetUrgentList) {
                    append(channelSetUrgent.getInfoText())
                    append('\n')
                }
            }
            return infoText
        }
    }
    /**
     * Renders "name: true" when the channel's importance was recorded as urgent.
     */
    class ChannelImportanceSetUrgent(private val channelName: String, private val setToUrgent: Boolean): AlarmUnavailableCondition() {
        override fun getInfoText(): String {
            return channelName + ": " + setToUrgent.toString()
        }
    }

    /**
     * Collects ChannelLockScreen entries in insertion order for one combined block of text.
     */
    class ChannelLockScreenBucket(): AlarmUnavailableCondition() {
        private val channelLockScreenList = mutableListOf<ChannelLockScreen>()
        fun addChannelLockScreen(channelLockScreen: ChannelLockScreen) {
            channelLockScreenList.add(channelLockScreen)
        }
        override fun getInfoText(): String  {
            val infoText = buildString {
                append("Channel Visible on Screen Lock::")
                append('\n')
                for (channelLockScreen in channelLockScreenList) {
                    append(channelLockScreen.getInfoText())
                    append('\n')
                }
            }
            return infoText
        }
    }
    /**
     * Renders the lock-screen visibility flag exactly as it was passed in.
     */
    class ChannelLockScreen(private val channelName: String, private val visibleOnLockScreen: Boolean): AlarmUnavailableCondition() {
        override fun getInfoText(): String {
            return channelName + ": " + visibleOnLockScreen.toString()
        }
    }

    /**
     * Collects ChannelSoundOn entries, and its text lists one "name: flag" line per entry under
     * the header.
     */
    class ChannelSoundOnBucket(): AlarmUnavailableCondition() {
        private val channelSoundOnList = mutableListOf<ChannelSoundOn>()
        fun addChannelSound(channelSoundOn: ChannelSoundOn) {
            channelSoundOnList.add(channelSoundOn)
        }
        override fun getInfoText(): String  {
            val infoText = buildString {
                append("Channel Sound ON:")
                append('\n')
                for (channelSoundOn in channelSoundOnList) {
                    append(channelSoundOn.getInfoText())
                    append('\n')
                }
            }
            return infoText
        }
    }
    class ChannelSoundOn(private val channelName: String, private val soundOn: Boolean): AlarmUnavailableCondition() {
        override fun getInfoText(): String {
            return channelName + ": " + soundOn.toString()
        }
    }

    /**
     * A null failure renders "Battery optimization ignored: true"; only BatteryOptimizationFailed
     * is accepted.
     */
    class BatteryOptimizationOn(private val batteryOptimizationFailed: AlarmConditionFailure?): AlarmUnavailableCondition() {
        override fun getInfoText(): String  {
            return "Battery optimization ignored: " + (batteryOptimizationFailed  == null).toString()
        }

        init {
            if (batteryOptimizationFailed != null && batteryOptimizationFailed !is AlarmConditionFailure.BatteryOptimizationFailed) {
                throw IllegalArgumentException()
            }
        }
    }

    class FixedLowOverrideDnD(private val seriousNotificationDndFailed: AlarmConditionFailure?): AlarmUnavailableCondition() {
        /**
         * The text calls isFixedLowOverridingDnd() each time it is built, so it can disagree with the
         * failure passed in. That argument is only type-checked.
         */
        override fun getInfoText(): String  {
            return "Fixed Low override DND: " + (NotificationUtils.isFixedLowOverridingDnd()).toString()
        }

        /**
         * The subtype required here is SeriousNotificationDndFailed, and any other non-null
         * failure throws IllegalArgumentException.
         */
        init {
            if (seriousNotificationDndFailed != null && seriousNotificationDndFailed !is AlarmConditionFailure.SeriousNotificationDndFailed) {
                throw IllegalArgumentException()
            }
        }
    }

    /**
     * A null failure renders "Past five minutes valid reading: true"; only SensorSignalFailed is
     * accepted.
     */
    class NoCurrentReadingFiveMinutes(private val sensorSignalFailed: AlarmConditionFailure?): AlarmUnavailableCondition() {
        override fun getInfoText(): String  {
            return "Past five minutes valid reading: " + (sensorSignalFailed  == null).toString()
        }

        init {
            if (sensorSignalFailed != null && sensorSignalFailed !is AlarmConditionFailure.SensorSignalFailed) {
                throw IllegalArgumentException()
            }
        }
    }
}

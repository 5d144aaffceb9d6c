package com.renlalio.trident.app.util

import android.accessibilityservice.AccessibilityServiceInfo
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.view.accessibility.AccessibilityManager
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.alarms.AlarmType
import com.renlalio.trident.app.alarms.GlucoseTrend
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.alarms.detection.AppConfigRepository
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.nutrition.settings.NutritionSettings
import com.renlalio.trident.app.sensorapply.state.SensorApplyStore
import com.renlalio.trident.app.frameworks.alarms.AlarmManager
import com.renlalio.trident.app.frameworks.storage.preference.set
import com.renlalio.trident.app.services.MediaSoundManager
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.alarm.model.GlucoseNotificationType
import com.freestylelibre3.app.gb.R
import java.util.LinkedHashSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@SuppressLint("StaticFieldLeak") object NotificationUtils {

    private val application: TridentMainApplication by lazy {
        TridentMainApplication.getInstance()
    }
    /**
     * This is read when the object is first accessed, so Bootstrapper must already provide
     * preferences by then.
     */
    private val pref: SharedPreferences = Bootstrapper.sharedPreferences
    private const val EXTRA_NOTIFICATION_PREF_KEY_DESTINATION = "EXTRA_NOTIFICATION_PREF_KEY_DESTINATION"
    private const val PREF_KEY_DESTINATION_ID_PREFIX = "PREF_KEY_DESTINATION_ID_"
    private const val EXTRA_NOTIFICATION_PREF_KEY_CURRENT_POSTED_GLUCOSE_CHANNELS = "EXTRA_NOTIFICATION_PREF_KEY_CURRENT_POSTED_GLUCOSE_CHANNELS"
    private const val EXTRA_PREF_KEY_POSTED_SIGNAL_LOSS_APPENDED_NOTIFICATIONS = "EXTRA_PREF_KEY_POSTED_SIGNAL_LOSS_APPENDED_NOTIFICATIONS"
    /**
     * The Android vibration pattern format is delay, on, off, on. Here that is 0 ms wait, 400 ms
     * buzz, 200 ms pause and 400 ms buzz, 1000 ms in all.
     */
    @JvmField
    val vibrationPattern = longArrayOf(0, 400, 200, 400)

    // Returns the stored posted glucose channels and clears them from preferences.
    private fun takePostedGlucoseChannels(): Set<String>? {
        val channels = pref.getStringSet(EXTRA_NOTIFICATION_PREF_KEY_CURRENT_POSTED_GLUCOSE_CHANNELS, null)
        if (!channels.isNullOrEmpty()) {
            // commit() writes synchronously, so the cleared set is stored before the callers stop
            // any alarm. An absent or empty set is left as is and passed back unchanged, which may
            // be null.
            pref.edit().remove(EXTRA_NOTIFICATION_PREF_KEY_CURRENT_POSTED_GLUCOSE_CHANNELS).commit()
        }
        return channels
    }

    private fun isTalkBackEnabled(): Boolean {
        val am = (application.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager?) ?: return false
        val serviceList = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN)
        // TalkBack counts as on only when a spoken-feedback service is enabled and touch
        // exploration is active.
        return !serviceList.isNullOrEmpty() && am.isTouchExplorationEnabled
    }

    private fun getTrendResultString(glucoseTrend: GlucoseTrend): String = when (glucoseTrend) {
        GlucoseTrend.RISING_QUICKLY -> application.getString(R.string.resultWithTrendRisingQuickly)
        GlucoseTrend.RISING -> application.getString(R.string.resultWithTrendRising)
        GlucoseTrend.STABLE -> application.getString(R.string.resultWithTrendStable)
        GlucoseTrend.FALLING -> application.getString(R.string.resultWithTrendFalling)
        GlucoseTrend.FALLING_QUICKLY -> application.getString(R.string.resultWithTrendFallingQuickly)
        GlucoseTrend.NOT_DETERMINED -> application.getString(R.string.resultWithTrendNotDetermined)
    }

    fun getSpokenHiLo(hiLoString: String): String {
        if (isTalkBackEnabled()) {
            if (hiLoString == "HI") return application.getString(R.string.spokenHi)
            if (hiLoString == "LO") return application.getString(R.string.spokenLo)
        }
        return hiLoString
    }

    fun formatGlucoseForSpeech(trendId: Int, formattedGlucoseValue: String): String? {
        return if (isTalkBackEnabled()) {
            // Any unit label other than the mg/dL string is spoken as mmol/L.
            if (TextUtils.equals(DeviceInfo.getGlucoseUnitLabel(application, NutritionSettings.glucoseUnit), application.getString(R.string.mgdl))) {
                // When trendId matches no trend, the spoken form is null.
                GlucoseTrend.fromRawValue(trendId)?.let {
                    String.format(getTrendResultString(it), formattedGlucoseValue, application.getString(R.string.spokenMgDl))
                }
            } else {
                GlucoseTrend.fromRawValue(trendId)?.let {
                    String.format(getTrendResultString(it), formattedGlucoseValue, application.getString(R.string.spokenMmolL))
                }
            }
        } else {
            val trend = GlucoseTrend.fromRawValue(trendId)?.let { SpanFormatter.arrowSymbol(it) }
            "$formattedGlucoseValue ${DeviceInfo.getGlucoseUnitLabel(application, NutritionSettings.glucoseUnit)} $trend"
        }
    }

    fun openChannelSettings(context: Context, channelId: String) {
        val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, application.packageName)
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TASK has
        // effect only together with NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun openAppNotificationSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, application.packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        application.startActivity(intent)
    }

    fun removePostedChannel(glucoseNotificationType: GlucoseNotificationType): Boolean {
        val entry = glucoseNotificationType.serializedValue.toString()

        // Work on a copy: the set returned by SharedPreferences must not be modified.
        val postedGlucoseTypes = pref.getStringSet(EXTRA_NOTIFICATION_PREF_KEY_CURRENT_POSTED_GLUCOSE_CHANNELS, null)?.toMutableSet()
        // removeResult is null when no set is stored. Putting a null set then removes the key, so
        // the method returns true only if the entry was present.
        val removeResult = postedGlucoseTypes?.remove(entry)
        pref.edit().putStringSet(EXTRA_NOTIFICATION_PREF_KEY_CURRENT_POSTED_GLUCOSE_CHANNELS, postedGlucoseTypes).commit()
        // A null result from a missing set is reported as false.
        return null != removeResult && removeResult
    }

    fun clearSignalLossAppended() {
        pref.edit().putBoolean(EXTRA_PREF_KEY_POSTED_SIGNAL_LOSS_APPENDED_NOTIFICATIONS, false).commit()
    }

    fun setSignalLossAppended() {
        pref.edit().putBoolean(EXTRA_PREF_KEY_POSTED_SIGNAL_LOSS_APPENDED_NOTIFICATIONS, true).commit()
    }

    fun addPostedChannel(glucoseNotificationType: GlucoseNotificationType) {
        val entry = glucoseNotificationType.serializedValue.toString()

        // Work on a copy: the set returned by SharedPreferences must not be modified.
        val postedGlucoseTypes = pref.getStringSet(EXTRA_NOTIFICATION_PREF_KEY_CURRENT_POSTED_GLUCOSE_CHANNELS, LinkedHashSet())?.toMutableSet()
        postedGlucoseTypes?.run {
            add(entry)
            pref.edit().putStringSet(EXTRA_NOTIFICATION_PREF_KEY_CURRENT_POSTED_GLUCOSE_CHANNELS, postedGlucoseTypes).commit()
        }
    }

    /**
     * Muted here means no alarm is enabled in config. It does not reflect the system notification
     * setting; that is what areNotificationsEnabled reports.
     */
    fun areNotificationsMuted(): Boolean = !hasAnyAlarmEnabled()

    fun areNotificationsEnabled(): Boolean {
        val mgr = application.getSystemService(NotificationManager::class.java)
        return mgr?.areNotificationsEnabled() ?: false
    }

    fun hasPostedChannels(): Boolean {
        val currentChannels = pref.getStringSet(EXTRA_NOTIFICATION_PREF_KEY_CURRENT_POSTED_GLUCOSE_CHANNELS, null)
        return !currentChannels.isNullOrEmpty()
    }

    fun canBypassDnd(channelId: String): Boolean {
        val mgr = application.getSystemService(NotificationManager::class.java)
        return mgr?.getNotificationChannel(channelId)?.canBypassDnd() ?: false
    }

    fun stopPostedAlarms(mediaSoundManager: MediaSoundManager, alarmManager: AlarmManager) {
        takePostedGlucoseChannels()?.let { channels->
            for (channel in channels) {
                // toInt() throws NumberFormatException for a non-numeric entry. An entry that
                // parses but maps to no type is skipped.
                val type = GlucoseNotificationType.deserialize(channel.toInt())
                type ?: continue

                mediaSoundManager.stopChannel(type.toChannelId())
                alarmManager.dismissAlarm(type.toAlarmEngineConstant())
            }
        }
    }

    suspend fun getAppLaunchIntentForNotification(notificationChannel: String?, destinationId: Int?, glucoseNotificationType: GlucoseNotificationType?): PendingIntent = withContext(Dispatchers.Default) {
        // This is a different preference store from the SharedPreferences field, and destinations
        // are kept only here.
        val pref = Bootstrapper.serviceDirectory.storageService.preferences

        val intent = Intent(application, TridentMainActivity::class.java)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.action = Intent.ACTION_MAIN
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtra("Alarm_Channel_Id", notificationChannel)
        if (destinationId != null) {
            // There is one key per channel, so a later notification on the same channel overwrites
            // the stored destination. A null channel yields a key ending in "null".
            val destinationKey = "$PREF_KEY_DESTINATION_ID_PREFIX$notificationChannel"
            pref.set(destinationKey, destinationId)
            intent.putExtra(EXTRA_NOTIFICATION_PREF_KEY_DESTINATION, destinationKey)
        }
        if (glucoseNotificationType != null) {
            intent.putExtra("com.freestylelibre3.app.gb.extras.NOTIFICATION_TYPE", glucoseNotificationType.serializedValue)

            // SENSOR_ENDED only sets the signal-loss flag and is never added to the posted set, so
            // stopPostedAlarms never dismisses it.
            if (glucoseNotificationType == GlucoseNotificationType.SENSOR_ENDED) {
                setSignalLossAppended()
            } else {
                addPostedChannel(glucoseNotificationType)
            }
        }

        PendingIntent.getActivity(
                application,
                destinationId ?: System.currentTimeMillis().toInt(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    fun getPostedGlucoseType(): GlucoseNotificationType? {
        // With several types posted, which one is returned depends on the set's iteration order.
        return pref.getStringSet(EXTRA_NOTIFICATION_PREF_KEY_CURRENT_POSTED_GLUCOSE_CHANNELS, null)?.firstOrNull()?.let { serialized ->
            GlucoseNotificationType.deserialize(serialized.toInt())
        }
    }

    // Reads the destination stored for the notification and removes it from preferences.
    suspend fun getDestinationForNotification(intent: Intent?) = withContext(Dispatchers.Default) {
        val destinationKey = intent?.getStringExtra(EXTRA_NOTIFICATION_PREF_KEY_DESTINATION) ?: return@withContext null

        val pref = Bootstrapper.serviceDirectory.storageService.preferences

        // The destination is cleared after it is read, so each stored destination is delivered at
        // most once.
        pref.read(destinationKey, Int::class.javaObjectType, null)?.also {
            pref.set(destinationKey, null)
        }
    }

    fun isOnBoardingNoticePending(): Boolean = SensorApplyStore.getNewSensorApplyStage() == SensorApplyStore.ApplyStage.NavigateTermsOfUseNotice
            || SensorApplyStore.getNewSensorApplyStage() == SensorApplyStore.ApplyStage.NavigatePrivacyNotice
            || SensorApplyStore.getNewSensorApplyStage() == SensorApplyStore.ApplyStage.NavigatePhoneWarningsNotice

    fun isAlarmsUnavailableDnd(): Boolean {
        // toBoolean() is true only for "true", ignoring case. A missing value becomes the string
        // "null" and so reads as false.
        val aubBlock = AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.AUBlock.toString()).toString().toBoolean()
        if (aubBlock) {
            val fixedLowDefaultValue = AppConfigRepository.findByName(AppConfigConstKeys.UserSettingsKeys.FixedLowAlarmDefaultEnabled.toString())?.configValue
            // A null config value reads as false.
            val fixedLowDefaultEnabled = fixedLowDefaultValue.toBoolean()
            val dndGranted = isDndAccessGranted()
            var onboarded = AccountManager.isOnboardingComplete()
            // A user who has not finished onboarding but is on one of the notice screens is
            // treated as onboarded.
            if (!onboarded) {
                onboarded = isOnBoardingNoticePending()
            }
            val logMessage = "isAlarmsUnavailableDND AUBlock fixedLow $fixedLowDefaultEnabled dndGranted $dndGranted onBoard $onboarded"
            if (!dndGranted && fixedLowDefaultEnabled && onboarded) {
                return true
            }
        }
        return false
    }

    fun hasAlarmWithoutDndOverride(): Boolean {
        // A missing alarm config counts as disabled. A null overrideDND counts as not overriding
        // here, while hasAlarmWithDndOverride requires it to be exactly true.
        return AppConfig.retrieveAlarmConfigForType(AlarmType.fixedLowGlucose.rawValue)
                .let { it?.enabled == true && it?.overrideDND != true } ||

                AppConfig.retrieveAlarmConfigForType(AlarmType.lowGlucose.rawValue)
                        .let { it?.enabled == true && it?.overrideDND != true } ||

                AppConfig.retrieveAlarmConfigForType(AlarmType.highGlucose.rawValue)
                        .let { it?.enabled == true && it?.overrideDND != true } ||

                AppConfig.retrieveAlarmConfigForType(AlarmType.signalLoss.rawValue)
                        .let { it?.enabled == true && it?.overrideDND != true }
    }

    fun hasAlarmWithDndOverride(): Boolean {
        return AppConfig.retrieveAlarmConfigForType(AlarmType.fixedLowGlucose.rawValue)
                .let { it?.enabled == true && it?.overrideDND == true } ||

                AppConfig.retrieveAlarmConfigForType(AlarmType.lowGlucose.rawValue)
                        .let { it?.enabled == true && it?.overrideDND == true } ||

                AppConfig.retrieveAlarmConfigForType(AlarmType.highGlucose.rawValue)
                        .let { it?.enabled == true && it?.overrideDND == true } ||

                AppConfig.retrieveAlarmConfigForType(AlarmType.signalLoss.rawValue)
                        .let { it?.enabled == true && it?.overrideDND == true }
    }

    fun hasAnyAlarmEnabled(): Boolean {
        return (AppConfig.retrieveAlarmConfigForType(AlarmType.fixedLowGlucose.rawValue)?.enabled == true) ||
                (AppConfig.retrieveAlarmConfigForType(AlarmType.lowGlucose.rawValue)?.enabled == true) ||
                (AppConfig.retrieveAlarmConfigForType(AlarmType.highGlucose.rawValue)?.enabled == true) ||
                (AppConfig.retrieveAlarmConfigForType(AlarmType.signalLoss.rawValue)?.enabled == true)
    }

    fun isChannelImportanceNone(channelId: String): Boolean {
        // A missing channel has no importance and returns false.
        return application.getSystemService(NotificationManager::class.java)?.getNotificationChannel(channelId)?.importance == NotificationManager.IMPORTANCE_NONE
    }

    fun isLockscreenHidden(channelId: String): Boolean {
        return application.getSystemService(NotificationManager::class.java)?.getNotificationChannel(channelId)?.lockscreenVisibility == Notification.VISIBILITY_SECRET
    }

    fun isSignalLossAppended(): Boolean {
        return pref.getBoolean(EXTRA_PREF_KEY_POSTED_SIGNAL_LOSS_APPENDED_NOTIFICATIONS, false)
    }

    fun isFixedLowAlarmEnabled(): Boolean {
        // A missing fixed-low config counts as disabled.
        return AppConfig.retrieveAlarmConfigForType(AlarmType.fixedLowGlucose.rawValue)?.enabled ?: false
    }

    fun hasNoSound(channelId: String): Boolean {
        val notificationManager = application.getSystemService(NotificationManager::class.java) ?: return false
        val notificationChannel = notificationManager.getNotificationChannel(channelId)
        // Also true when the channel does not exist. False when the notification service is
        // unavailable.
        return (notificationChannel?.sound == null)
    }

    fun isChannelLowImportance(channelId: String): Boolean {
        // Below IMPORTANCE_HIGH means the channel cannot show heads-up alerts. A missing channel
        // returns false.
        return application.getSystemService(NotificationManager::class.java)?.getNotificationChannel(channelId)?.importance
                ?.let { it < NotificationManager.IMPORTANCE_HIGH } ?: false
    }

    fun isDndAccessGranted(): Boolean {
        val notificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return notificationManager.isNotificationPolicyAccessGranted
    }

    fun isFixedLowOverridingDnd(): Boolean {
        val fixedLowConfig = AppConfig.retrieveAlarmConfigForType(AlarmType.fixedLowGlucose.rawValue)
        return ((fixedLowConfig?.enabled == true) && (fixedLowConfig?.overrideDND == true))
    }

    fun isVolumeAtMinimum(): Boolean {
        val audioManager = application.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        // getStreamMinVolume exists only from API 28. Earlier versions assume a minimum of 0.
        val minimum = if (Build.VERSION.SDK_INT >= MIN_API_LEVEL_FOR_GET_MIN_VOLUME) {
            audioManager?.getStreamMinVolume(AudioManager.STREAM_MUSIC) ?: UNKNOWN_MIN_VALUE
        } else {
            DEFAULT_MIN_VALUE
        }
        // If the audio service is unavailable, the volume reads as 0 and counts as at minimum.
        return (audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0) <= minimum
    }

    private const val MIN_API_LEVEL_FOR_GET_MIN_VOLUME = 28
    private const val DEFAULT_MIN_VALUE = 0
    private const val UNKNOWN_MIN_VALUE = DEFAULT_MIN_VALUE
}

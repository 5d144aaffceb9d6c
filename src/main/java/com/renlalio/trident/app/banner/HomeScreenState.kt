/*
 * Singleton home screen state shared across callers: whether the home fragment is visible, the
 * latest banner and glucose readings, and settings read from AppConfig.
 */
package com.renlalio.trident.app.banner

import com.renlalio.trident.app.alarms.GlucoseTrend
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.entities.GlucoseReading
import com.renlalio.trident.app.entities.GlycemicAlarmStatus
import com.renlalio.trident.app.util.DeviceInfo
import java.time.ZonedDateTime

object HomeScreenState {

    var isHomeFragmentVisible = false
    /**
     * Starts as a blank reading flagged ZeroReading, since emptyReading ignores its receiver.
     */
    var homeBannerReading: BannerReading = BannerReading().emptyReading()
    /**
     * Placeholder reading, timestamped one day before this object is first initialized.
     */
    private val zeroReading = GlucoseReading(
        0,
        "sensorSerialNumber",
        ZonedDateTime.now().minusDays(1),
        0.0,
        false,
        GlucoseTrend.NOT_DETERMINED,
        false,
        0,
        0,
        0,
        0,
        GlycemicAlarmStatus.ALARM_NOT_DETERMINED,
        0.0,
        0.0,
        false,
        0,
        GlucoseReading.ReadingRange.inRange,
        false
    )
    var homeReading: GlucoseReading = zeroReading


    /**
     * Read once, on first access, so later config changes are not seen; a missing or non-string
     * value gives false.
     */
    val autoDismissAlarm : Boolean by lazy {
        (AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.AutoDismissAlarm.name) as? String)?.toBoolean() == true
    }

    /**
     * Unlike autoDismissAlarm, this is read when the object is initialized.
     */
    val isMaskedMode : Boolean =
        (AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.MaskedMode.name) as? String)?.toBoolean() == true

    val GMax: Int by lazy {
        // This is 400 only when the country code is exactly "US", otherwise 500.
        if (DeviceInfo.getCountryCode()=="US") 400 else 500
    }
}

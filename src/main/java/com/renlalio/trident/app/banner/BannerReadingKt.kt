package com.renlalio.trident.app.banner

import com.renlalio.trident.app.alarms.GlucoseTrend
import com.renlalio.trident.app.core.sensor.SensorState.SensorError
import com.renlalio.trident.app.entities.GlycemicAlarmStatus

// Returns a blank reading flagged as a zero reading; the receiver's values are not used.
fun BannerReading.emptyReading(): BannerReading = BannerReading(
    0.0,
    0,
    0,
    0.0,
    0,
    GlucoseTrend.NOT_DETERMINED,
    false,
    false,
    GlycemicAlarmStatus.ALARM_NOT_DETERMINED,
    SensorError.SENSOR_NO_ERROR,ErrorCode.ZeroReading)

package com.renlalio.trident.app.alarms

import com.renlalio.trident.app.entities.AlarmConfigEntity

class AlarmSettings
constructor (alarmSetting: AlarmConfigEntity) {
    private val id: Int = alarmSetting.id
    private val alarmType = alarmSetting.alarmType

    val isEnabled = alarmSetting.enabled
    val threshold: Double = alarmSetting.threshold

    private val soundType = alarmSetting.soundType
    private val soundSetting = alarmSetting.soundSetting

    private val tolerance: Double = alarmSetting.tolerance
    private val f_high: Double = alarmSetting.f_high
    private val overrideDND: Boolean = alarmSetting.overrideDND
}

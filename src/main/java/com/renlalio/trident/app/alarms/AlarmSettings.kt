/*
 * Copies one stored alarm configuration entity into an immutable value object, so that equality
 * and hashing cover all nine copied fields. Two instances built from entities with identical
 * values therefore compare equal, even when they are different objects.
 */
package com.renlalio.trident.app.alarms

import com.renlalio.trident.app.entities.AlarmConfigEntity
import java.util.Objects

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

    // Id and alarm type take part in the comparison, so settings with a different id or type never
    // match, even when every tuning value is the same.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AlarmSettings) return false

        return id == other.id && alarmType == other.alarmType && isEnabled == other.isEnabled &&
            threshold == other.threshold && soundType == other.soundType && soundSetting == other.soundSetting &&
            tolerance == other.tolerance && f_high == other.f_high && overrideDND == other.overrideDND
    }

    // Hashes exactly the fields compared in equals, so equal instances always produce equal
    // hashes.
    override fun hashCode(): Int =
        Objects.hash(id, alarmType, isEnabled, threshold, soundType, soundSetting, tolerance, f_high, overrideDND)
}

/*
 * Holds one alarm's settings in nullable, mutable form and copies them field by field to and from
 * AlarmConfigEntity. from copies an entity's values across unchanged, while toAlarmConfigEntity
 * goes the other way and needs every nullable field set first.
 */
package com.renlalio.trident.app.core.appConfig

import androidx.annotation.Keep
import com.renlalio.trident.app.entities.AlarmConfigEntity

@Keep
data class AlarmConfig(
    var id: Int,
    var alarmType: Int,
    var enabled: Boolean?,
    var threshold: Double?,
    var soundType: Int?,
    var soundSetting: String?,
    var tolerance: Double?,
    var f_high: Double?,
    var overrideDND: Boolean?,
    ) {

    /**
     * Each nullable field is unwrapped with !!, so a single unset value throws
     * NullPointerException instead of yielding an entity.
     */
    fun toAlarmConfigEntity() =
        AlarmConfigEntity(id,
            alarmType,
            this.enabled!!,
            this.threshold!!,
            this.soundType!!,
            soundSetting!!,
            tolerance!!,
            f_high!!,
            overrideDND!!)

    companion object {
        fun from(alarmConfigEntity: AlarmConfigEntity) =
            AlarmConfig(alarmConfigEntity.id,
                alarmConfigEntity.alarmType,
                alarmConfigEntity.enabled,
                alarmConfigEntity.threshold,
                alarmConfigEntity.soundType,
                alarmConfigEntity.soundSetting,
                alarmConfigEntity.tolerance,
                alarmConfigEntity.f_high,
                alarmConfigEntity.overrideDND)
    }
}

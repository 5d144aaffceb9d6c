/*
 * Maps a sound choice to the sound name the alarm plays for a given alarm type.
 */
package com.renlalio.trident.app.alarms

enum class AlarmSoundType(val rawValue: Int) {
    custom(0),
    standard(1);

    fun getSoundFile(alarmType: AlarmType): String {
        // Both low alarm types share one custom tone. Standard ignores the type. The inner when is
        // an expression, so it must name every AlarmType.
        return when (this) {
            custom -> when (alarmType) {
                AlarmType.fixedLowGlucose, AlarmType.lowGlucose -> "low_alarm_custom_tone.mp3"
                AlarmType.highGlucose -> "high_alarm_custom_tone.mp3"
                AlarmType.signalLoss -> "signal_loss_alarm_custom_tone.mp3"
            }
            standard -> "Standard"
        }
    }

    companion object {

    }
}

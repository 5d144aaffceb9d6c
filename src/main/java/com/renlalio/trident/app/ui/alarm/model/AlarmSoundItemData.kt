package com.renlalio.trident.app.ui.alarm.model

import java.util.concurrent.atomic.AtomicBoolean

/**
 * One tone of the alarm sound list: its name, its position in R.array.alarmToneList (saved as the
 * alarm's soundType) and whether it is the chosen one.
 */
class AlarmSoundItemData {
    var alarmSoundName: String = ""
    var alarmSoundIndex: Int = 0
    val isSelected = AtomicBoolean(false)
}

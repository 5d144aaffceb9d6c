package com.renlalio.trident.app.ui.alarm.model

/**
 * Tells the alarm engine that an alarm's configuration was saved. alarmType is the engine's
 * constant for the alarm: 1 low, 2 fixed low, 3 high, 4 signal loss.
 */
class CFAlarmConfigModifiedEvent(val alarmType: Int)

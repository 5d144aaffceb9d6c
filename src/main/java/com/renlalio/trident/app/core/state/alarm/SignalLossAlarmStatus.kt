/*
 * Signal-loss alarm record; notifyType and notifyTimes stay mutable, starting at 1 and 0.
 */
package com.renlalio.trident.app.core.state.alarm

data class SignalLossAlarmStatus(var notifyType: Int = 1, val alarmId: Int = 5, var notifyTimes: Int = 0)

/*
 * Keeps the latest glucose alarm notification and a signal-loss alarm status as process-wide
 * singleton state. The glucose status is replaced as a whole from each notify event, while the
 * signal-loss status is a single object changed in place according to notify type codes.
 */
package com.renlalio.trident.app.core.managers

import com.renlalio.trident.app.core.state.alarm.GlucoseAlarmStatus
import com.renlalio.trident.app.core.state.alarm.SignalLossAlarmStatus
import com.renlalio.trident.app.frameworks.alarms.events.AMAlarmNotifyEvent
import com.renlalio.trident.app.frameworks.utils.Logger
import java.util.Date

object AlarmStatusManager {

    var glucoseAlarmStatus = zeroGlucoseStatus()
        private set

    /**
     * Being a val, this one instance is shared with all callers; setSignalLossAlarmStatus changes
     * its fields rather than replacing it. It starts with notify type 3 and a zero count.
     */
    val signalLossAlarmStatus = zeroSignalLossAlarmStatus()

    private fun zeroGlucoseStatus() = GlucoseAlarmStatus(0, 0, 0.0, 0, Date())

    private fun zeroSignalLossAlarmStatus() = SignalLossAlarmStatus(
        3,
        notifyTimes = 0
    )

    fun setCurrentGlucoseAlarmState(event: AMAlarmNotifyEvent) {
        glucoseAlarmStatus = GlucoseAlarmStatus(
            event.notifyType,
            event.alarmId,
            event.currentReading,
            event.trend,
            event.notifyDate
        )
        Logger.debug { "/////////////////////AlarmStatusManager: alarm ID: ${glucoseAlarmStatus.alarmId}/////////////////////////////" }
    }

    fun setSignalLossAlarmStatus(notifyType: Int) {
        // Types 1, 2 and 4 store the type and add one to notifyTimes, while 3 and 5 both reset to
        // type 3 with a zero count; any other value leaves the status unchanged but is still
        // logged. For example, calls with 1 and then 2 leave type 2 with notifyTimes 2.
        when (notifyType) {
            1, 2 -> with(signalLossAlarmStatus) {
                this.notifyType = notifyType
                notifyTimes += 1
            }
            3 -> with(signalLossAlarmStatus) {
                this.notifyType = 3
                notifyTimes = 0
            }

            4 -> with(signalLossAlarmStatus) {
                this.notifyType = notifyType
                notifyTimes += 1
            }

            5 -> with(signalLossAlarmStatus) {
                this.notifyType = 3
                notifyTimes = 0
            }
        }
        Logger.debug { "/////////////////////AlarmStatusManager: alarm ID: ${signalLossAlarmStatus.alarmId}/////////////////////////////" }
    }
}

package com.renlalio.trident.app.services.clock

import android.content.Intent
import com.renlalio.trident.app.alarms.detection.ReminderRepository
import com.renlalio.trident.app.assertStopsAtNative
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import com.renlalio.trident.app.reminders.alarms.ReminderType
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

/** J52: a time-zone change reschedules the enabled reminders; scheduling stops at GlobalAlarmReceiver's native ids ("jlzaicxcpn"). */
@RunWith(RobolectricTestRunner::class)
class TimeZoneChangedReceiverTest {

    private val context = RuntimeEnvironment.getApplication()
    private val timeZoneChanged = Intent(Intent.ACTION_TIMEZONE_CHANGED)

    private fun save(type: ReminderType, enabled: Boolean) =
        ReminderRepository.saveReminder(ReminderEntity(null, type.rawValue, enabled, alarmFiringTime = Date(System.currentTimeMillis() + 3_600_000)))

    @Test
    fun disabledRemindersAndTimersAreLeftAlone() {
        save(ReminderType.REMINDER, enabled = false)
        save(ReminderType.TIMER, enabled = true)
        TimeZoneChangedReceiver().onReceive(context, timeZoneChanged)
    }

    @Test
    fun anEnabledReminderIsRescheduledOnlyOnATimeZoneChange() {
        save(ReminderType.REMINDER, enabled = true)
        TimeZoneChangedReceiver().onReceive(context, Intent(Intent.ACTION_TIME_CHANGED))
        assertStopsAtNative(GlobalAlarmReceiver::class.java) {
            TimeZoneChangedReceiver().onReceive(context, timeZoneChanged)
        }
    }
}

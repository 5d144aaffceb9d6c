package com.renlalio.trident.app.services.clock

import android.content.Intent
import com.renlalio.trident.app.alarms.detection.ReminderRepository
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import com.renlalio.trident.app.reminders.alarms.ReminderType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

/** J52: a time-zone change reschedules the enabled reminders' OS alarms. */
@RunWith(RobolectricTestRunner::class)
class TimeZoneChangedReceiverTest {

    private val context = RuntimeEnvironment.getApplication()
    private val timeZoneChanged = Intent(Intent.ACTION_TIMEZONE_CHANGED)
    private val osAlarms = shadowOf(context.getSystemService(android.app.AlarmManager::class.java))

    private fun save(type: ReminderType, enabled: Boolean) =
        ReminderRepository.saveReminder(ReminderEntity(null, type.rawValue, enabled, alarmFiringTime = Date(System.currentTimeMillis() + 3_600_000)))

    @Test
    fun disabledRemindersAndTimersAreLeftAlone() {
        save(ReminderType.REMINDER, enabled = false)
        save(ReminderType.TIMER, enabled = true)
        TimeZoneChangedReceiver().onReceive(context, timeZoneChanged)
        assertTrue(osAlarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun anEnabledReminderIsRescheduledOnlyOnATimeZoneChange() {
        save(ReminderType.REMINDER, enabled = true)
        TimeZoneChangedReceiver().onReceive(context, Intent(Intent.ACTION_TIME_CHANGED))
        assertTrue(osAlarms.scheduledAlarms.isEmpty())
        TimeZoneChangedReceiver().onReceive(context, timeZoneChanged)
        assertEquals(1, osAlarms.scheduledAlarms.size)
    }
}

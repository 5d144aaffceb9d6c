/*
 * Tests TimeZoneChangedReceiver against Robolectric's shadow AlarmManager. Each test saves
 * reminders one hour ahead through ReminderRepository, delivers an intent to the receiver, and
 * inspects the OS alarms that are scheduled. Disabled reminders and timers must leave the
 * scheduled alarms unchanged. An enabled reminder gains an alarm only for ACTION_TIMEZONE_CHANGED,
 * not for ACTION_TIME_CHANGED.
 */
package com.renlalio.trident.app.services.clock

import android.content.Intent
import com.renlalio.trident.app.alarms.detection.ReminderRepository
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import com.renlalio.trident.app.reminders.alarms.ReminderType
import com.renlalio.trident.app.services.ServiceDirectory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
    /**
     * The shadow reads alarms from the application that ServiceDirectory holds, which is where the
     * receiver schedules them.
     */
    private val osAlarms = shadowOf(ServiceDirectory.INSTANCE.application.getSystemService(android.app.AlarmManager::class.java))

    /**
     * The firing time is one hour ahead, so the reminder lies in the future when it is
     * rescheduled.
     */
    private fun save(type: ReminderType, enabled: Boolean) =
        ReminderEntity(null, type.rawValue, enabled, alarmFiringTime = Date(System.currentTimeMillis() + 3_600_000))
            .also { ReminderRepository.saveReminder(it) }

    @Test
    fun disabledRemindersAndTimersAreLeftAlone() {
        save(ReminderType.REMINDER, enabled = false)
        save(ReminderType.TIMER, enabled = true)
        // The list is copied, so the comparison below sees any change made by the receiver.
        val before = osAlarms.scheduledAlarms.toList()
        TimeZoneChangedReceiver().onReceive(context, timeZoneChanged)
        assertEquals(before, osAlarms.scheduledAlarms)
    }

    @Test
    fun anEnabledReminderIsRescheduledOnlyOnATimeZoneChange() {
        val reminder = save(ReminderType.REMINDER, enabled = true)
        // Times are compared to the minute by integer division by 60,000 ms, so seconds and
        // milliseconds do not matter.
        val atItsTime = { osAlarms.scheduledAlarms.any { it.triggerAtTime / 60_000 == reminder.expiryTime.time / 60_000 } }
        TimeZoneChangedReceiver().onReceive(context, Intent(Intent.ACTION_TIME_CHANGED))
        // A plain time change does not schedule the reminder.
        assertFalse(atItsTime())
        TimeZoneChangedReceiver().onReceive(context, timeZoneChanged)
        assertTrue(atItsTime())
    }
}

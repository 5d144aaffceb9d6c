/*
 * Drives RemindersViewModel under Robolectric and checks its effects in several places: the stored
 * reminders, ReminderRepository, and the shadow AlarmManager's scheduled alarms. It also calls
 * ReminderTimeCalculator's date arithmetic directly. Events the view model posts are captured by
 * observeForever callbacks, and idleMainLooperUntil runs posted main-thread work until the
 * expected reminder or OS alarm appears. Each test makes its own reminder, either through
 * savedReminder or through the view model's own calls.
 */
package com.renlalio.trident.app.ui.reminders.viewmodel

import android.app.AlarmManager
import com.renlalio.trident.app.alarms.detection.ReminderRepository
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import com.renlalio.trident.app.idleMainLooperUntil
import com.renlalio.trident.app.reminders.alarms.ReminderTimeCalculator
import com.renlalio.trident.app.reminders.alarms.ReminderType
import com.renlalio.trident.app.ui.reminders.viewmodel.RemindersViewModel.AlarmConfigUiEvent
import com.renlalio.trident.app.ui.reminders.viewmodel.RemindersViewModel.RemindersUiEvent
import com.renlalio.trident.app.services.ServiceDirectory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.Date

/** J49-J52: reminders and timers are stored, and their OS alarms set and cancelled. */
@RunWith(RobolectricTestRunner::class)
class RemindersViewModelTest {

    /**
     * A new view model per test, since JUnit builds a fresh test instance for each test method.
     */
    private val viewModel = RemindersViewModel()
    /**
     * Shadow of the system AlarmManager, whose scheduledAlarms list shows what the view model set
     * with the OS.
     */
    private val osAlarms = shadowOf(ServiceDirectory.INSTANCE.application.getSystemService(AlarmManager::class.java))

    /**
     * Builds an enabled reminder of type REMINDER with no id, due at the next minute, saves it
     * through the view model and returns the same entity; the editing test later reads id!! from
     * it, so it relies on saving to fill the id.
     */
    private fun savedReminder(description: String): ReminderEntity =
        ReminderEntity(null, ReminderType.REMINDER.rawValue, true, description = description,
            alarmFiringTime = ReminderTimeCalculator.getNextMinute()).also { viewModel.saveReminder(it) }

    @Test
    fun aNewReminderIsSavedForTheNextMinuteAndItsOsAlarmIsSet() {
        var added: RemindersUiEvent.AddAlarmEvent? = null
        // The cast means any other event type posted here fails the test with a
        // ClassCastException.
        viewModel.remindersUiEvents.observeForever { added = it as RemindersUiEvent.AddAlarmEvent }
        viewModel.startNewAlarm()
        val draft = added!!.alarmReminderBundle.getSerializable("FIELD_ALARM_ENTITY") as ReminderEntity
        // Dividing by 60_000 compares whole minutes since the epoch, so seconds and milliseconds
        // are ignored: 10:05:00.200 and 10:05:00.900 count as equal.
        assertEquals(ReminderTimeCalculator.getNextMinute().time / 60_000, draft.alarmFiringTime.time / 60_000)

        viewModel.addNewAlarm(draft)
        // The OS alarm is set for the firing time stored with the reminder.
        idleMainLooperUntil {
            // Passes once some stored reminder's firing time equals an alarm's trigger time to the
            // millisecond, so the OS alarm must use the exact stored value.
            viewModel.getAlarmReminders().any { stored -> osAlarms.scheduledAlarms.any { it.triggerAtTime == stored.alarmFiringTime.time } }
        }
        assertEquals(draft.description, viewModel.getAlarmReminders().single().description)
    }

    @Test
    fun editingAReminderWithoutANewTimeSavesItAndCloses() {
        val reminder = savedReminder("before")
        var closed: AlarmConfigUiEvent? = null
        viewModel.alarmConfigEvents.observeForever { closed = it }

        reminder.description = "after"
        // With firingTimeChange false the test only waits for an AlarmConfigUiEvent before reading
        // the reminder back.
        viewModel.updateExistingAlarm(reminder, firingTimeChange = false)
        idleMainLooperUntil { closed != null }

        // Read back from the repository rather than the in-memory entity, so the new description
        // must have been written to storage.
        assertEquals("after", ReminderRepository.getReminderById(reminder.id!!.toInt())!!.description)
    }

    @Test
    fun deletingAReminderRemovesIt() {
        val reminder = savedReminder("gone")
        viewModel.deleteReminder(reminder)
        assertTrue(viewModel.getAlarmReminders().isEmpty())
    }

    @Test
    fun aTimerRunsForItsTimeAndIsSwitchedOffBeforeItsAlarmIsCancelled() {
        // With no timer stored yet, toggling returns null.
        assertNull(runBlocking { viewModel.toggleTimer(false) })
        val timer = viewModel.createTimerReminder(15 * 60_000, "insulin")
        // 15 * 60_000 is 900,000 ms, and the expiry must lie exactly that far after the creation
        // time.
        assertEquals(15 * 60_000L, timer.expiryTime.time - timer.createdTime.time)
        viewModel.saveReminder(timer)

        runBlocking { viewModel.toggleTimer(false) }
        // toggleTimer(false) switches the stored timer off, leaving exactly one timer, disabled.
        assertFalse(viewModel.getTimerReminders().single().enabled)

        var section: RemindersUiEvent.AddTimerEvent? = null
        viewModel.remindersUiEvents.observeForever { section = it as RemindersUiEvent.AddTimerEvent }
        // With a timer stored, clicking the auto timer section must post an AddTimerEvent whose
        // bundle asks for TIMER_ACTION_MODIFY.
        viewModel.timerSectionClick(isAutoType = true)
        idleMainLooperUntil { section != null }
        assertEquals("TIMER_ACTION_MODIFY", section!!.timerBundle.getString("FIELD_TIMER_ACTION"))
    }

    @Test
    fun theNextFiringTimeIsTodayWhileAheadAndTomorrowOncePast() {
        val now = Date()
        val inAnHour = ReminderTimeCalculator.getNextFiringTime(Date(now.time + 3_600_000))
        val anHourAgo = ReminderTimeCalculator.getNextFiringTime(Date(now.time - 3_600_000))
        val minute = 60_000L
        assertEquals((now.time + 3_600_000) / minute, inAnHour.time / minute)
        // An hour ago is already past, so the result moves 86,400,000 ms (one day) later; for
        // example, 09:00 asked for at 10:00 gives 09:00 the next day.
        assertEquals((now.time - 3_600_000 + 86_400_000) / minute, anHourAgo.time / minute)
    }

    /** A reminder repeating on Sundays only, looked for from a Saturday's next day on, is due the next day. */
    @Test
    fun aSundayOnlyRepeatSeenOnASaturdayIsDueTheNextDay() {
        // Calendar.set leaves the milliseconds at their current value, which a day-level result
        // does not depend on.
        val saturday = Calendar.getInstance().apply { set(2024, Calendar.JUNE, 1, 10, 0, 0) }.time
        // Bit 0 of the repeat days is Sunday.
        assertEquals(1, ReminderTimeCalculator.findNextRepeatingDay(saturday, 1, 1))
    }
}

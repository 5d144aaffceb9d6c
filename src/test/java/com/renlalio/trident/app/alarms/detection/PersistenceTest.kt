/*
 * Writes records through the storage repositories and reads them back through their query methods.
 * Those records are sensors, glucose readings, notes, reminders, app events, alarm details and
 * sensor events. Each test that creates a sensor gives it its own serial, and readings and events
 * are looked up by that serial. JUnit builds a new instance per test, so now is fixed within a
 * test and dates derived from it match exactly. Two tests change global state: one sets the data
 * retention setting, and one swaps the default time zone and restores it in a finally block.
 */
package com.renlalio.trident.app.alarms.detection

import com.renlalio.trident.app.alarms.ConfigScope
import com.renlalio.trident.app.alarms.GlucoseTrend
import com.renlalio.trident.app.alarms.SensorState2
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.database.managers.AlarmType
import com.renlalio.trident.app.entities.GlycemicAlarmStatus
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.entities.SensorCheckResult
import com.renlalio.trident.app.entities.SensorState2 as EventState
import com.renlalio.trident.app.logbook.model.LogEntryType
import com.renlalio.trident.app.reminders.alarms.ReminderType
import com.renlalio.trident.app.sensor.GlucoseRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PersistenceTest {
    private val now = Date()

    /**
     * Creates an ACTIVE sensor from fixed positional values. Only the serial and the UID built
     * from it differ between calls.
     */
    private fun sensor(serial: String) = SensorRepository.createSensor(
        1, serial, "uid-$serial", 1, 1, 3, "hw", "sw", "fw", now, "pin", 60, 20160, 100, 95,
        SensorState2.ACTIVE.rawValue, 7L, null, 1, 0
    )

    /**
     * Computed from the instance's fixed now, so two calls with the same days give equal Dates.
     */
    private fun daysAgo(days: Long) = Date(now.time - TimeUnit.DAYS.toMillis(days))

    @Test
    fun sensorAndReadingAreReadBack() {
        val sensor = sensor("SN-1")
        GlucoseReadingRepository.createReading(
            sensor, 100, now, "UTC", 123.0, 123.0, 120.0, 0, GlucoseTrend.RISING, 1.5, 0, 0, 1,
            SensorCheckResult.OK, 0, 0, 0, 0, GlycemicAlarmStatus.ALARM_NOT_DETERMINED, 130.0, 0, "", 0,
            false, true, 0, 120.0
        )

        assertEquals("uid-SN-1", SensorRepository.findBySerialNumber("SN-1")!!.sensorUID)
        val reading = GlucoseReadingRepository.getReadingsForSensor("SN-1").single()
        assertEquals(123.0, reading.currentGlucose, 0.0)
        assertEquals(GlucoseTrend.RISING.rawValue, reading.trend)
        // Lookup by serial and life count 100 must find the same reading that getReadingsForSensor
        // returned.
        assertEquals(reading.id, GlucoseReadingRepository.getReadingByLifeCount("SN-1", 100)!!.id)
    }

    @Test
    fun noteWithItsElementsIsReadBack() {
        val food = NoteRepository.updateNoteElement(LogEntryType.FOOD.getRawValue(), 0, 45.0, 15.0)
        val insulin = NoteRepository.updateNoteElement(LogEntryType.FAST_INSULIN.getRawValue(), 0, 4.0, 0.0)
        val note = NotesEntity(timestampUTC = now.time, timestampLocal = now.time, comment = "lunch")
        note.noteElements.add(food)
        note.noteElements.add(insulin)

        val saved = NoteRepository.updateNote(note)
        val read = NoteRepository.getNoteById(saved.id)!!
        assertEquals("lunch", read.comment)
        assertEquals(45.0, read.foodGramsCarbs!!, 0.0)
        assertTrue(read.fastInsulinTag)
        assertEquals(listOf(saved.id), NoteRepository.getAllNotes().map { it.id })
    }

    @Test
    fun reminderIsSavedEditedAndDeleted() {
        val reminder = ReminderRepository.createReminder(
            ReminderType.REMINDER.rawValue, true, 8, 30, "check", 0, 0, now, now, "UTC"
        )
        // The id is nullable and converted with toInt for lookup; the !! fails the test if
        // createReminder left it unset.
        assertEquals("check", ReminderRepository.getReminderById(reminder.id!!.toInt())!!.description)

        // The edit changes the returned object and saves it; single() also checks that the save
        // replaced the reminder rather than adding a second one.
        reminder.description = "check again"
        ReminderRepository.saveReminder(reminder)
        assertEquals("check again", ReminderRepository.getAllReminders().single().description)

        ReminderRepository.deleteReminder(ReminderRepository.getReminderById(reminder.id!!.toInt())!!)
        assertNull(ReminderRepository.getReminderById(reminder.id!!.toInt()))
    }

    @Test
    fun appEventIsReadBack() {
        val stored = AppEventRepository.createAppEvent(46, daysAgo(1), "Europe/London", "p", "d", true, 3)

        val read = AppEventRepository.getAllAppEvents().single()
        assertEquals(stored.id, read.id)
        assertEquals(46, read.eventType)
        assertEquals(3, read.eventErrorCode)
        assertEquals("Europe/London", read.timeZone)
        // Equality holds because daysAgo(1) derives from the same now both times.
        assertEquals(daysAgo(1), read.timestampUTC)
    }

    @Test
    fun purgeRemovesOnlyRecordsOlderThanTheRetention() {
        // Retention is set to 90 days in the runtime scope, so the 100-day-old event is purged and
        // the 89-day-old one is kept.
        AppConfigRepository.upsertConfig(
            AppConfigConstKeys.UserSettingsKeys.DataRetention.toString(), 0, "90", ConfigScope.RUNTIME
        )
        AppEventRepository.createAppEvent(1, daysAgo(100), "UTC", "", "old", true, 0)
        AppEventRepository.createAppEvent(1, daysAgo(89), "UTC", "", "kept", true, 0)

        DataPurger.purgeOldRecords(DataPurger.PurgeTarget.AppEventE)

        assertEquals(listOf("kept"), AppEventRepository.getAllAppEvents().map { it.eventData })
    }

    @Test
    fun latestSensorEventAndAlarmDetailAreTheNewest() {
        // Both alarm details carry the same timestamp, so the timestamp alone cannot pick the
        // latest; the second one created must be returned.
        AlarmEventRecorder.createAlarmDetail(1, -1, now, AlarmType.ALARM_LOW.rawValue, false, false, true, true, false, false, false, 0, 0, 0)
        val newest = AlarmEventRecorder.createAlarmDetail(2, -1, now, AlarmType.ALARM_HIGH.rawValue, false, false, true, true, false, false, false, 0, 0, 0)
        assertEquals(newest.id, AlarmEventRecorder.getLatestAlarmDetail()!!.id)

        val sensor = sensor("SN-2")
        SensorEventRepository.createEvent(sensor, 0, now, EventState.ACTIVATED, 0.0)
        SensorEventRepository.createEvent(sensor, 0, now, EventState.ENDED, 0.0)
        // Event codes are compared with the enum ordinal. Once ENDED is the latest event, the
        // serial no longer counts as activated.
        assertEquals(EventState.ENDED.ordinal, SensorEventRepository.getLatestEvent()!!.eventCode)
        assertFalse(SensorEventRepository.isActivatedForSerial("SN-2"))
    }

    @Test
    fun winterRangeIsNotShiftedByDaylightSaving() {
        val zone = TimeZone.getDefault()
        // The default zone is swapped, and the finally block puts it back so a failed assertion
        // does not leave Berlin set for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        try {
            val noon = Date(1736942400000) // 2025-01-15 12:00 UTC, standard time in Berlin
            SensorEventRepository.createEvent(sensor("SN-4"), 0, noon, EventState.ACTIVATED, 0.0)
            // A one-hour window centred on the event (±1,800,000 ms) must return exactly that one
            // event at its exact UTC time.
            val found = SensorEventRepository.getEventsBetween(Date(noon.time - 1800000), Date(noon.time + 1800000))
            assertEquals(listOf(noon), found.map { it.timestampUTC })
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun readingCountTakesUnviewedReadingsUnlessViewedOnly() {
        val sensor = sensor("SN-3")
        // Two readings on one sensor: life count 100 marked viewed and 105 not viewed.
        for ((lifeCount, viewed) in listOf(100 to true, 105 to false)) {
            GlucoseReadingRepository.createReading(
                sensor, lifeCount, daysAgo(1), "UTC", 123.0, 123.0, 120.0, 0, GlucoseTrend.RISING, 1.5, 0, 0, 1,
                SensorCheckResult.OK, 0, 0, 0, 0, GlycemicAlarmStatus.ALARM_NOT_DETERMINED, 130.0, 0, "", 0,
                false, viewed, 0, 120.0
            )
        }
        // Without the flag both readings in the two-day window are counted; passing true counts
        // only the one marked viewed.
        assertEquals(2, GlucoseRepository().countReadings(daysAgo(2), now))
        assertEquals(1, GlucoseRepository().countReadings(daysAgo(2), now, true))
    }
}


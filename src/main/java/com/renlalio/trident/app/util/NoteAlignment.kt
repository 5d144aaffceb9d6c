package com.renlalio.trident.app.util

import com.renlalio.trident.app.entities.GlucoseReading
import com.renlalio.trident.app.entities.NotesEntity
import java.util.SortedSet

/**
 * Lines notes up with the readings they were written for, so the chart finds a note's reading at
 * the note's own time.
 */
object NoteAlignment {

    /**
     * Each note linked to a reading takes the time of the real-time reading with the same sensor
     * and life count: its local time when local is true, else its UTC time. Notes with no such
     * reading keep their times.
     */
    @JvmStatic
    fun align(notes: SortedSet<NotesEntity>, readings: List<GlucoseReading>?, local: Boolean) {
        if (readings == null) return
        for (note in notes) {
            val linked = note.glucoseReading ?: continue
            val reading = readings.firstOrNull {
                it.lifeCount == linked.lifeCount && it.sensorSerialNumber == linked.sensor?.serialNumber
            } ?: continue
            if (local) {
                note.timestampLocal = reading.timestampLocal.time
            } else {
                note.timestampUTC = reading.timestampUTC.time
            }
        }
    }
}

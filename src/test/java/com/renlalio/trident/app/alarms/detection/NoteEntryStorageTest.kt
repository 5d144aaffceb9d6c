/*
 * Builds notes from NoteRepository.updateNoteElement elements, stores them with
 * NoteRepository.updateNote and reads them back. The reads check that typed elements surface as
 * the note's food, insulin and exercise fields. Every note uses one fixed timestamp and the
 * default time zone. The second test also covers an edit done as a deletion of the stored note
 * followed by a new save, after which only the new note is active.
 */
package com.renlalio.trident.app.alarms.detection

import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.logbook.model.ExerciseIntensity
import com.renlalio.trident.app.logbook.model.LogEntryType
import com.renlalio.trident.app.logbook.model.MealType
import com.renlalio.trident.app.entities.NoteElementEntity
import io.realm.RealmList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import java.util.TimeZone

/** Stores notes the way NoteEntryFragment.saveNote does, through NoteRepository. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class NoteEntryStorageTest {
    private val zone = TimeZone.getDefault().id
    private val time = 1_700_000_000_000L

    /**
     * Copies the varargs into a RealmList in argument order, which is the order the read-back note
     * reports through noteTypeForIndex.
     */
    private fun elements(vararg items: NoteElementEntity) = RealmList<NoteElementEntity>().apply { items.forEach { add(it) } }

    /**
     * The same time is used for both the UTC and the local stamp, so the read-back UTC stamp can
     * be compared with time directly.
     */
    private fun save(elements: RealmList<NoteElementEntity>, comment: String?) =
        NoteRepository.updateNote(
            NotesEntity(timestampUTC = time, timestampLocal = time, timeZone = zone, comment = comment, noteElements = elements)
        )

    @Test
    fun noteWithGramsInsulinAndExerciseIsReadBack() {
        // Each element takes a log type, a subtype and two amounts. The subtype is a meal type, 0
        // for insulin, or an exercise intensity ordinal. The assertions read the third argument as
        // grams, dose or minutes and the fourth as servings.
        val elements = elements(
            NoteRepository.updateNoteElement(LogEntryType.FOOD.getRawValue(), MealType.values()[1].getRawValue(), 60.0, 0.0),
            NoteRepository.updateNoteElement(LogEntryType.FAST_INSULIN.getRawValue(), 0, 5.5, 0.0),
            NoteRepository.updateNoteElement(LogEntryType.SLOW_INSULIN.getRawValue(), 0, 12.0, 0.0),
            NoteRepository.updateNoteElement(LogEntryType.EXERCISE.getRawValue(), ExerciseIntensity.values()[2].ordinal, 90.0, 0.0)
        )
        val saved = save(elements, "walk")

        val read = NoteRepository.getNoteById(saved.id)!!
        assertEquals(time, read.timestampUTC)
        assertEquals("walk", read.comment)
        assertTrue(read.foodTag)
        assertEquals(60.0, read.foodGramsCarbs!!, 0.0)
        assertEquals(0.0, read.foodServingSize!!, 0.0)
        assertEquals(5.5, read.fastInsulinDose!!, 0.0)
        assertEquals(12.0, read.slowInsulinDose!!, 0.0)
        // The 90.0 exercise amount comes back as the Int 90.
        assertEquals(90, read.exerciseDurationInMinutes)
        // Indexes 0–3 follow the stored element order, and index 4 gives COMMENT for the "walk"
        // comment.
        assertEquals(
            listOf(LogEntryType.FOOD, LogEntryType.FAST_INSULIN, LogEntryType.SLOW_INSULIN, LogEntryType.EXERCISE, LogEntryType.COMMENT),
            (0..4).map { read.noteTypeForIndex(it) }
        )
    }

    @Test
    fun servingsAreStoredApartFromGramsAndAnEditReplacesTheNote() {
        val original = save(
            elements(NoteRepository.updateNoteElement(LogEntryType.FOOD.getRawValue(), 0, 0.0, 2.5)), null
        )
        val first = NoteRepository.getNoteById(original.id)!!
        assertEquals(2.5, first.foodServingSize!!, 0.0)
        assertEquals(0.0, first.foodGramsCarbs!!, 0.0)
        assertFalse(first.hasRapidInsulin())

        // The edit follows the delete-then-save sequence: flag the stored note deleted, delete it
        // (deleteNote must report success), then save a new note.
        val stored = NoteRepository.getNotesByIdList(listOf(original.id)).first()
        stored.isDeleted = true
        assertTrue(NoteRepository.deleteNote(stored))
        val edited = save(
            elements(NoteRepository.updateNoteElement(LogEntryType.FAST_INSULIN.getRawValue(), 0, 3.0, 0.0)), "edited"
        )

        val active = NoteRepository.getActiveNotes()
        assertEquals(listOf(edited.id), active.map { it.id })
        assertEquals("edited", active.single().comment)
        assertEquals(3.0, active.single().fastInsulinDose!!, 0.0)
        assertFalse(active.single().foodTag)
        // Both notes share the fixed time, so asking for the earliest note one millisecond later
        // finds none.
        assertNull(NoteRepository.getEarliestNoteAt(org.joda.time.DateTime(time + 1)))
    }
}

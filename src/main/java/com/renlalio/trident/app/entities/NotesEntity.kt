/*
 * A Realm-persisted log entry ties a timestamp, a time zone, an optional glucose reading and an
 * optional comment to a list of note elements. Food, exercise and insulin data exist only in those
 * elements. Each ignored tag or value property finds the first element whose noteType equals a
 * LogEntryType raw value and derives its result from that element. noteTypeForIndex and
 * noteTotalEntries build on the tags, and the mutators append to or clear the same list.
 */
package com.renlalio.trident.app.entities

import androidx.annotation.Keep
import com.renlalio.trident.app.realm.Persisted
import com.renlalio.trident.app.logbook.model.ExerciseIntensity
import com.renlalio.trident.app.logbook.model.LogEntryType
import com.renlalio.trident.app.logbook.model.MealType
import com.renlalio.trident.app.carbs.units.CarbohydrateUnit
import com.renlalio.trident.app.util.TimestampedEntry
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Ignore
import java.io.Serializable
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

@Persisted
@Keep
@Suppress("MemberVisibilityCanBePrivate", "unused")
open class NotesEntity(
    @PrimaryKey var id: Int = 1,
    var timestampUTC: Long = 0,
    var timestampLocal: Long = 0,
    var timeZone: String = "UTC",
    var comment: String? = null,
    var glucoseReading: GlucoseReadingEntity? = null,
    var noteElements: RealmList<NoteElementEntity> = RealmList(),
    var isDeleted: Boolean = false
) : RealmObject(), TimestampedEntry, Serializable {

    // The getters below read the note elements; the setters only store a value that is never read back.
    @Ignore
    var foodTag: Boolean = false
        get() = noteElementsList.firstOrNull { it.noteType == LogEntryType.FOOD.getRawValue() } != null

    @Ignore
    var exerciseTag: Boolean = false
        get() = noteElementsList.firstOrNull { it.noteType == LogEntryType.EXERCISE.getRawValue() } != null

    @Ignore
    var slowInsulinTag: Boolean = false
        get() = noteElementsList.firstOrNull { it.noteType == LogEntryType.SLOW_INSULIN.getRawValue() } != null

    @Ignore
    var fastInsulinTag: Boolean = false
        get() = noteElementsList.firstOrNull { it.noteType == LogEntryType.FAST_INSULIN.getRawValue() } != null

    /**
     * Yields the first food element's noteValue, and 0.0 when there is no food element, so the
     * getter never returns null despite the nullable type.
     */
    @Ignore
    var foodGramsCarbs: Double? = null
        get() = noteElementsList.firstOrNull {
            it.noteType == LogEntryType.FOOD.getRawValue()
        }?.let {
            it.noteValue
        } ?: 0.0

    @Ignore
    var foodServingSize: Double? = null
        get() = noteElementsList.firstOrNull {
            it.noteType == LogEntryType.FOOD.getRawValue()
        }?.let {
            it.servingSize
        } ?: 0.0

    /**
     * Converted with toInt, and 0 when no exercise element exists.
     */
    @Ignore
    var exerciseDurationInMinutes: Int = 0
        get() = noteElementsList.firstOrNull {
            it.noteType == LogEntryType.EXERCISE.getRawValue()
        }?.let {
            it.noteValue.toInt()
        } ?: 0

    /**
     * Unlike the food values, both insulin doses stay null without a matching element, which
     * hasSlowInsulin and hasRapidInsulin rely on.
     */
    @Ignore
    var slowInsulinDose: Double? = null
        get() = noteElementsList.firstOrNull {
            it.noteType == LogEntryType.SLOW_INSULIN.getRawValue()
        }?.let {
            it.noteValue
        }

    @Ignore
    var fastInsulinDose: Double? = null
        get() = noteElementsList.firstOrNull {
            it.noteType == LogEntryType.FAST_INSULIN.getRawValue()
        }?.let {
            it.noteValue
        }

    /**
     * Both timestamps take the reading's UTC time, so for entries built here the local timestamp
     * equals the UTC one.
     */
    constructor(glucoseReading: GlucoseReadingEntity) : this() {
        timeZone = glucoseReading.timeZone
        timestampLocal = glucoseReading.timestampUTC.time
        timestampUTC = glucoseReading.timestampUTC.time
        this.glucoseReading = glucoseReading
    }

    /**
     * Copies the RealmList on every access, so each tag or value getter works on its own snapshot.
     */
    private val noteElementsList: List<NoteElementEntity>
        get() = noteElements.toList()

    override val entryDateTime: DateTime get() = DateTime(timestampUTC).withZone(DateTimeZone.forID(timeZone))

    /**
     * Returns the local timestamp, while entryDateTime uses the UTC one.
     */
    override val entryTimeInMillis: Long get() = timestampLocal

    private fun noteTotalEntries(): Int =
        listOf(foodTag, exerciseTag, slowInsulinTag, fastInsulinTag, hasComment()).count { it }

    /**
     * Only the kinds present are listed, in the fixed order food, fast insulin, slow insulin,
     * exercise, comment. With food and a comment, index 0 gives FOOD, 1 gives COMMENT and 2 throws
     * IndexOutOfBoundsException. Valid indexes run up to noteTotalEntries() minus one, since that
     * counts the same five flags.
     */
    fun noteTypeForIndex(index: Int): LogEntryType {
        return mutableListOf<LogEntryType>().also {
            if (foodTag) it.add(LogEntryType.FOOD)
            if (fastInsulinTag) it.add(LogEntryType.FAST_INSULIN)
            if (slowInsulinTag) it.add(LogEntryType.SLOW_INSULIN)
            if (exerciseTag) it.add(LogEntryType.EXERCISE)
            if (hasComment()) it.add(LogEntryType.COMMENT)
        }[index]
    }

    open fun hasSlowInsulin() = slowInsulinDose != null

    open fun hasRapidInsulin() = fastInsulinDose != null

    /**
     * True for any exercise element, even one with an unknown subType, because that maps to NONE
     * rather than null.
     */
    open fun hasExercise() = exerciseIntensity() != null

    open fun hasFood() = foodType() != null

    /**
     * A whitespace-only comment such as " " counts here, but hasComments below treats it as
     * absent.
     */
    fun hasComment() = comment?.isNotEmpty() == true

    open fun hasComments(): Boolean = !comment.isNullOrBlank()

    // Readings whose episode start flag is 0 or 8 do not count as alarms.
    fun isAlarmNotesEntity(): Boolean =
        glucoseReading != null && glucoseReading?.episodeStartFlag != 0 && glucoseReading?.episodeStartFlag != 8

    /**
     * A food element with servingSize 0 and noteValue 30 gives GRAMS, with both values 0 gives
     * NONE, and with servingSize 2 gives SERVINGS.
     */
    val foodsCarbUnit: CarbohydrateUnit
        get() = when {
            hasFood() -> {
                noteElements.firstOrNull { it.noteType == LogEntryType.FOOD.getRawValue() }?.let {
                    when {
                        it.servingSize == 0.0 && it.noteValue == 0.0 -> CarbohydrateUnit.NONE
                        it.servingSize == 0.0 -> CarbohydrateUnit.GRAMS
                        else -> CarbohydrateUnit.SERVINGS
                    }
                } ?: CarbohydrateUnit.SERVINGS
            }
            else -> CarbohydrateUnit.NONE
        }

    fun deleteNoteElements() {
        noteElements.clear()
    }

    /**
     * Appends without clearing, so call deleteNoteElements first to replace the list. On a managed
     * object this must run inside a Realm write transaction.
     */
    fun updateNoteElements(elements: List<NoteElementEntity>) {
        noteElements.addAll(elements)
    }

    fun setNoteElement(element: NoteElementEntity) {
        noteElements.add(element)
    }

    fun foodType(): MealType? {
        return noteElementsList.firstOrNull {
            it.noteType == LogEntryType.FOOD.getRawValue()
        }?.let {
            MealType.fromRawValue(it.subType)
        }
    }

    /**
     * subType 1, 2 and 3 map to LOW, MEDIUM and HIGH, and any other value maps to NONE. The result
     * is null only when no exercise element exists.
     */
    fun exerciseIntensity(): ExerciseIntensity? {
        noteElementsList.firstOrNull {
            it.noteType == LogEntryType.EXERCISE.getRawValue()
        }?.let {
            return when (it.subType) {
                1 -> ExerciseIntensity.LOW
                2 -> ExerciseIntensity.MEDIUM
                3 -> ExerciseIntensity.HIGH
                else -> ExerciseIntensity.NONE
            }
        }
        return null
    }

    override fun toString(): String {
        return "NotesEntity(id=$id, timestampUTC=$timestampUTC, timestampLocal=$timestampLocal, timeZone=$timeZone, comment=$comment, glucoseReading=$glucoseReading, noteElements=$noteElements, isDeleted=$isDeleted)"
    }
}

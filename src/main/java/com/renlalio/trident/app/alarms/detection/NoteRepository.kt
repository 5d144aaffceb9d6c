/*
 * Reads and writes note records and note elements in the default Realm, and returns detached
 * copies made with copyFromRealm so callers can use them after each realm is closed. Writes run
 * inside executeTransaction under an id taken from SequenceRepository, and the new row is then
 * read back by that id. Several readers shift timestampUTC by the gap between the note's stored
 * zone and the device zone before returning. The two list builders merge notes with glucose
 * readings through mergeReadingNotes, which adds unsaved notes for flagged readings unless
 * maskedMode is set.
 */
package com.renlalio.trident.app.alarms.detection

import com.renlalio.trident.app.entities.GlucoseReadingEntity
import com.renlalio.trident.app.entities.NoteElementEntity
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.realm.getDefaultRealm
import com.renlalio.trident.app.realm.executeTransaction
import com.renlalio.trident.app.realm.createOrUpdate
import com.renlalio.trident.app.repository.SensorBaseRepository
import io.realm.Sort
import java.time.Instant
import java.time.ZoneId
import java.util.Date
import java.util.TimeZone
import org.joda.time.DateTime

@Suppress("unused","MemberVisibilityCanBePrivate","SameParameterValue", "ObjectLiteralToLambda")
object NoteRepository : BaseRepository() {

    /**
     * Always creates a new row under a fresh id and never updates the row of the passed note; the
     * passed note only supplies field values.
     */
    fun updateNote(notes: NotesEntity): NotesEntity {

        val id = SequenceRepository.nextNoteId
        executeTransaction { realm ->

            val inObj = realm.createObject(NotesEntity::class.java, id)
            inObj.timestampUTC = notes.timestampUTC
            inObj.timestampLocal = notes.timestampLocal
            inObj.timeZone = notes.timeZone
            inObj.comment = notes.comment

            if (notes.glucoseReading != null) {
                // copyToRealmOrUpdate stores the reading, or overwrites a stored one with the same
                // primary key, and the managed result is what gets linked.
                inObj.glucoseReading = realm.copyToRealmOrUpdate(notes.glucoseReading!!)
            }
            // noteElements!! throws when the source list is null; each element is added to the new
            // note's managed list.
            for (value in notes.noteElements!!) {
                inObj.noteElements?.add(value)
            }

            inObj.isDeleted = notes.isDeleted
            inObj.foodGramsCarbs = notes.foodGramsCarbs
            inObj.foodServingSize = notes.foodServingSize
            inObj.foodTag = notes.foodTag

            inObj.fastInsulinTag = notes.fastInsulinTag
            inObj.fastInsulinDose = notes.fastInsulinDose
            inObj.slowInsulinTag = notes.slowInsulinTag
            inObj.slowInsulinDose = notes.slowInsulinDose

            inObj.exerciseTag = notes.exerciseTag
            inObj.exerciseDurationInMinutes = notes.exerciseDurationInMinutes

        }

        // The new note is looked up by its new id, and
        // a detached copy is returned so it stays usable after the realm closes.
        val returnObj = getDefaultRealm().use { realm ->
            realm.where(NotesEntity::class.java).equalTo("id", id).findFirst()?.let { result -> realm.copyFromRealm(result) }
        }

        // Throws a NullPointerException when no note with the new id is stored.
        return returnObj!!

    }

    /**
     * Creates a new NoteElementEntity under the next element id with the four given values and
     * returns a detached copy, throwing at the final !! if the lookup finds nothing.
     */
    fun updateNoteElement(noteType: Int, subType: Int, value: Double, servingSize: Double): NoteElementEntity {


        val id = SequenceRepository.nextNoteElementId
        executeTransaction { realm ->

            val inObj = realm.createObject(NoteElementEntity::class.java, id)
            inObj.noteType = noteType
            inObj.subType = subType
            inObj.noteValue = value
            inObj.servingSize = servingSize

        }

        // As in updateNote, the new element is looked up by its new
        // id.
        val returnObj = getDefaultRealm().use { realm ->
            realm.where(NoteElementEntity::class.java).equalTo("id", id).findFirst()?.let { result -> realm.copyFromRealm(result) }
        }

        return returnObj!!

    }

    /**
     * Returns the first non-deleted note whose timestampUTC is at or after the given instant, as a
     * detached copy, or null; the timestamp is left as stored, with no zone shift.
     */
    fun getEarliestNoteAt(dateTimeUTC: DateTime): NotesEntity? {

        getDefaultRealm().use { realm ->
            val query = realm.where(NotesEntity::class.java)
            query.greaterThanOrEqualTo("timestampUTC", dateTimeUTC.millis)
            query.equalTo("isDeleted", false)
            query.sort("timestampUTC", Sort.ASCENDING)
            val result = query.findFirst()
            return if (result == null) null else realm.copyFromRealm(result)
        }
    }

    /**
     * Mirror of getEarliestNoteAt: the newest non-deleted note at or before the instant,
     * unshifted, or null.
     */
    fun getLatestNoteAt(dateTimeUTC: DateTime): NotesEntity? {

        getDefaultRealm().use { realm ->
            val query = realm.where(NotesEntity::class.java)
            query.lessThanOrEqualTo("timestampUTC", dateTimeUTC.millis)
            query.equalTo("isDeleted", false)
            query.sort("timestampUTC", Sort.DESCENDING)
            val result = query.findFirst()
            return if (result == null) null else realm.copyFromRealm(result)
        }
    }

    fun getNotesWithReadings(): List<NotesEntity> {



        // The sort by id matters because mergeReadingNotes numbers its generated notes from the
        // last id in this list.
        val notes = getActiveNotes().sortedBy { it.id }
        for (note in notes) {
            adjustTimestampForTimeZone(note, true)
        }

        var readings :List<GlucoseReadingEntity>? = null
        // In masked mode no readings are loaded, and mergeReadingNotes then returns the notes
        // alone.
        if (maskedMode){
            readings = null
        }else {
            readings = GlucoseReadingRepository.getAllReadings().sortedBy { it.timestampUTC }
        }

        return mergeReadingNotes(notes, readings)
    }

    fun getAllNoteElements(): List<NoteElementEntity> {

        getDefaultRealm().use { realm ->
            val query = realm.where(NoteElementEntity::class.java)
            return realm.copyFromRealm(query.findAll())
        }
    }

    /**
     * Includes deleted notes and applies no zone shift.
     */
    fun getAllNotes(): List<NotesEntity> {

        getDefaultRealm().use { realm ->
            val query = realm.where(NotesEntity::class.java)
            return realm.copyFromRealm(query.findAll())
        }
    }

    fun getLatestNote(): NotesEntity? {

        getDefaultRealm().use { realm ->
            val query = realm.where(NotesEntity::class.java)
            val result = query.findAll()
            // findAll has no sort here, so the last element follows Realm's result order, not the
            // timestamp; deleted notes are included.
            return  if (result.lastOrNull()!=null ) realm.copyFromRealm(result.lastOrNull()!!) else null
        }
    }

    fun getLatestGlucoseReading(): GlucoseReadingEntity? {

        // Null when no sensor is active, so no reading is looked up.
        val sensor = SensorBaseRepository.activeSensor
        return  if (sensor == null ) null else GlucoseReadingRepository.getLatestReadingForSensor(sensor)
    }

    fun getNotesBetween(fromDate: Date, endDate: Date ): List<NotesEntity> {

        // getNotesInRange sorts by time, but this re-sort by id is what mergeReadingNotes needs
        // for its id numbering; readings come from getCurrentReadingsBetween over the same bounds.
        val notes = getNotesInRange(fromDate, endDate, true).sortedBy { it.id }
        val readings =  if (maskedMode) null else GlucoseReadingRepository.getCurrentReadingsBetween(fromDate,endDate).sortedBy { it.timestampUTC }
        return mergeReadingNotes(notes, readings)
    }

    /**
     * Only non-deleted notes, with timestamps kept as stored in UTC, unlike getNoteById and the
     * range readers.
     */
    fun getActiveNotes(): List<NotesEntity> {

        getDefaultRealm().use { realm ->

            val query = realm.where(NotesEntity::class.java)
            query.equalTo("isDeleted", false)
            return realm.copyFromRealm(query.findAll())
        }
    }


    /**
     * Returns the first stored note with that id, deleted or not, shifted to local time, or null
     * when none matches.
     */
    fun getNoteById(id: Int ): NotesEntity? {

        val notes = getDefaultRealm().use { realm ->

            val query = realm.where(NotesEntity::class.java)
            query.equalTo("id", id).findFirst()
            realm.copyFromRealm(query.findAll())
        }

        val singleNote = notes.firstOrNull()
        if(singleNote != null)
            adjustTimestampForTimeZone(singleNote, true)

        return singleNote
    }

  /**
   * Realm's between is inclusive at both ends and compares against the Date millis; toLocal picks
   * the direction of the zone shift applied to every result.
   */
  fun getNotesInRange(fromDate: Date, endDate: Date, toLocal: Boolean): List<NotesEntity>   {

        val notes = getDefaultRealm().use { realm ->
            val query = realm.where(NotesEntity::class.java)
            query.between("timestampUTC", fromDate.time, endDate.time)
            query.equalTo("isDeleted", false)
            realm.copyFromRealm(query.findAll().sort("timestampUTC", Sort.ASCENDING))
        }
        for (note in notes) {
            adjustTimestampForTimeZone(note, toLocal)
        }

        return notes

    }

    /**
     * Matches any id in the array, deleted notes included, and shifts each result to local time.
     */
    fun getNotesByIds(ids: Array<Int>): List<NotesEntity> {

        val notes = getDefaultRealm().use { realm ->

            val query = realm.where(NotesEntity::class.java)
            query.`in`("id", ids)
            realm.copyFromRealm(query.findAll())
        }

        for (note in notes ) {
            adjustTimestampForTimeZone(note, true)
        }
        return  notes
    }

    /**
     * Unlike getNotesByIds, returns the notes with their stored UTC timestamps and no shift.
     */
    fun getNotesByIdList(recordNumbers: List<Int>): List<NotesEntity> {


        getDefaultRealm().use { realm ->

            val query = realm.where(NotesEntity::class.java)
            query.`in`("id", recordNumbers.toTypedArray())
            return realm.copyFromRealm(query.findAll())
        }
    }

    fun findNoteMatchingLatestReading(): NotesEntity? {

        val latestReading = getLatestGlucoseReading()
        // 5 * 60 * 1000 = 300000 ms. When the latest reading is older than five minutes, only a
        // note stamped in the last five minutes is returned, with its timestamp converted to local.
        if (latestReading != null && AppClock.currentTimeMillis() - latestReading.timestampUTC.time > 5 * 60 * 1000){
            val note = getActiveNotes().sortedBy { it.timestampUTC }.lastOrNull()
            note?.let {
                if(note != null && AppClock.currentTimeMillis() - note.timestampUTC < 300000) { //5 mins
                    adjustTimestampForTimeZone(note, true)
                    return note
                }
            }
            return null
        }
        // A recent reading leads to a search for a note linked to it; with no sensor or no reading
        // the method returns null.
        if (latestReading != null) {

            val activeNotes = getActiveNotes()
            // Descending id order makes the search return the highest-id note linked to the latest
            // reading.
            val sortedList = activeNotes.sortedWith(object :Comparator<NotesEntity>{
                override fun compare(pNote: NotesEntity, pNote2: NotesEntity): Int {
                    return pNote2.id.compareTo(pNote.id)
                }
            })
            for (note in sortedList) {
                if (note.glucoseReading != null && note.glucoseReading?.id == latestReading.id) {
                    adjustTimestampForTimeZone(note, true)
                    return note
                }
            }
        }
        return null
    }

    /**
     * Writes the given note back through createOrUpdate and returns runSafely's Boolean for that
     * call.
     */
    fun deleteNote(notes: NotesEntity): Boolean {

        return runSafely {
            notes.createOrUpdate()
        }
    }

    /**
     * Rewrites timestampUTC in place; the round trip through zonedDateTime gives back the same
     * epoch millis. With a note zone of rawOffset 3600000 and dstSavings 3600000 on a device at 0
     * and 0, toLocal adds 7200000 ms (2 h) in daylight time and 3600000 ms outside it. Matching zones give a shift of 0.
     */
    private fun adjustTimestampForTimeZone(note: NotesEntity, toLocal: Boolean)  {
        // ZoneId.of throws for an unknown zone id, while TimeZone.getTimeZone falls back to GMT,
        // so a bad id fails here before any shift.
        val zoneOffset = ZoneId.of(note.timeZone)
        val noteTimeZone = TimeZone.getTimeZone(note.timeZone)
        val utcInstant = Instant.ofEpochMilli(note.timestampUTC) // Original UTC time
        val zonedDateTime = utcInstant.atZone(zoneOffset) // Apply time zone offset
        // Both offsets are read at the timestamp before it is rewritten, so the false branch
        // undoes the true branch only when those offsets are the same at both instants.
        if (toLocal) {
            //Convert from UTC to local time
            note.timestampUTC = zonedDateTime.toInstant().toEpochMilli() +
                    (noteTimeZone.getOffset(note.timestampUTC) -
                    TimeZone.getDefault().getOffset(note.timestampUTC))
        } else {
            //Convert from local time to UTC
            note.timestampUTC = zonedDateTime.toInstant().toEpochMilli() -
                    (noteTimeZone.getOffset(note.timestampUTC) -
                    TimeZone.getDefault().getOffset(note.timestampUTC))
        }
    }


    /**
     * Returns generated reading notes followed by all given notes; null notes give an empty list,
     * and maskedMode returns the notes alone.
     */
    private fun mergeReadingNotes(
        notes: List<NotesEntity>?,
        readings: List<GlucoseReadingEntity>?
    ): List<NotesEntity> {
        val notesListWithReadings = ArrayList<NotesEntity>()

        notes?.let {
            if (!maskedMode) {
                // Generated notes get ids after the last note's id: with notes of ids 3, 7 and 9,
                // the next two generated notes get 10 and 11. These ids are not saved, and they
                // rely on the list being sorted by id ascending.
                var noteIdGeneration = if (it.isEmpty()) 0 else it.last().id

                readings?.let { reading ->
                    for (record in reading) {
                        // Backfilled readings, and readings whose episodeStartFlag is 0 or 8,
                        // never produce a note.
                        if (!record.isBackfilled) {

                            if (!(record.episodeStartFlag == 0 || record.episodeStartFlag == 8)) {
                                val value = NotesEntity(record)
                                // Flooring to the minute drops seconds and millis, so a note and
                                // its reading match when they fall in the same minute.
                                val readingNoteTimeWithoutSeconds =
                                    value.entryDateTime.minuteOfDay().roundFloorCopy()

                                val filteredNote = mutableListOf<NotesEntity>()

                                // A generated note is skipped when an existing note already links
                                // this reading id within the same minute.
                                for (note in it) {
                                    note.glucoseReading?.let { existingGlucose ->
                                        if (existingGlucose.id == record.id) {

                                            val existingTime =
                                                note.entryDateTime.minuteOfDay().roundFloorCopy()
                                            if (existingTime == readingNoteTimeWithoutSeconds) {
                                                filteredNote.add(note)
                                            }
                                        }
                                    }
                                }

                                if (filteredNote.size == 0) {
                                    value.id = ++noteIdGeneration
                                    // Only generated notes are shifted here, because both callers
                                    // pass notes that are already shifted to local time.
                                    adjustTimestampForTimeZone(value, true)
                                    notesListWithReadings.add(value)
                                }
                            }
                            if (record.alarmEpisodeFlag != 0) {
                            }
                        }
                    }
                }
            }
            // Existing notes are appended after all generated ones, so the result is not in time
            // order.
            notesListWithReadings.addAll(it)
        }
        return notesListWithReadings
    }


}

/*
 * Stores glucose readings in the default Realm and reads them back as detached copies, so a caller
 * can change a reading and save it again with createOrUpdate(). Writers such as
 * saveHistoricReading, backfillReading, updateHistoricReading and markViewed first look up a
 * reading by sensor serial number and life count, then either change that copy or build a new
 * reading through createReading. Each query opens its own Realm inside use and copies its results
 * out before that Realm closes. ReadingFilter predicates run in memory after the Realm query and
 * separate current readings from readings on five-step historic life counts.
 */
package com.renlalio.trident.app.alarms.detection

import com.renlalio.trident.app.alarms.GlucoseTrend
import com.renlalio.trident.app.realm.getDefaultRealm
import com.renlalio.trident.app.realm.createOrUpdate
import com.renlalio.trident.app.entities.GlucoseReadingEntity
import com.renlalio.trident.app.entities.GlycemicAlarmStatus
import com.renlalio.trident.app.entities.SensorCheckResult
import com.renlalio.trident.app.entities.SensorEntity
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.util.addMinutes
import io.realm.Realm
import io.realm.Sort
import java.time.Instant
import java.util.Date

/**
 * Each method opens and closes its own Realm, so no live Realm object is handed back to a caller.
 */
object GlucoseReadingRepository: BaseRepository() {

    private val TAG = GlucoseReadingRepository::class.java.name

    /**
     * Supplies in-memory predicates that the query helpers apply after copying records out of
     * Realm.
     */
    enum class ReadingFilter {
        CURRENT, HISTORICAL;

        private val HISTORICAL_READING_INTERVAL = 5

        val interval: Int
            get() = HISTORICAL_READING_INTERVAL

        /**
         * Example: lifeCount 10 passes both filters, 7 passes only CURRENT, and 0 passes only
         * HISTORICAL, since 0 % 5 == 0.
         */
        val filter: (GlucoseReadingEntity) -> Boolean
            get() = when (this) {
                CURRENT -> { reading: GlucoseReadingEntity -> reading.lifeCount != 0 }
                HISTORICAL -> { reading: GlucoseReadingEntity -> reading.lifeCount % interval == 0 }
            }
    }

    /**
     * Copies every reading of every sensor into memory, and getValidRssiRatio relies on this full
     * list.
     */
    fun getAllReadings(): List<GlucoseReadingEntity> {
        getDefaultRealm().use { realm ->
            return realm.copyFromRealm(realm.where(GlucoseReadingEntity::class.java).findAll())
        }

    }

    /**
     * Return the ratio of readings with a valid RSSI to all readings of the sensor, truncated to an integer,
     * or -1 when the sensor is unknown or has no such readings
     */
    fun getValidRssiRatio(snOverride: String? = null): Int {
        // Without an override, the serial number comes from getLatestReading(), so a null latest
        // reading or a reading without a sensor ends in -1.
        val sn = snOverride ?: getLatestReading()?.sensor?.serialNumber

        if (sn == null) {
            return -1
        }
        val readings = getAllReadings()
        // Filtering runs in memory over all readings rather than in the Realm query.
        val filtered = readings.filter { it.sensor?.serialNumber == sn}
        val validRssi = filtered.filter { it.rssi != 0 }.size
        if (filtered.isEmpty()|| validRssi == 0) {
            return -1
        }
        // Integer truncation keeps the result at 0 or 1. For example, 3 valid of 4 readings gives
        // 0.75, which becomes 0, and only 4 of 4 gives 1.
        return (validRssi / filtered.size.toDouble()).toInt()
    }

    /**
     * Copies every record in the inclusive time range out of Realm and only then applies the
     * predicate. The result keeps Realm's result order.
     */
    private fun queryReadingsBetween(
        startTimestamp: Date, endTimestamp: Date, filter: (GlucoseReadingEntity) -> Boolean
    ): List<GlucoseReadingEntity> {
        getDefaultRealm().use { realm ->
            val records = realm.where(GlucoseReadingEntity::class.java)
            records.between("timestampUTC", startTimestamp, endTimestamp)
            val results = realm.copyFromRealm(records.findAll())
            return results.filter(filter)
        }
    }

    /**
     * The comparison is matched against exactly ">" or "<". Any other string adds no timestamp
     * bound, so the query covers all readings.
     */
    private fun queryReadingsFrom(
        fromTimestamp: Date,
        comparison: String,
        sort: Sort,
        limit: Int,
        filter: (GlucoseReadingEntity) -> Boolean
    ): List<GlucoseReadingEntity> {
        getDefaultRealm().use { realm ->
            val records = realm.where(GlucoseReadingEntity::class.java)
            when (comparison) {
                ">" -> records.greaterThan("timestampUTC", fromTimestamp)
                "<" -> records.lessThan("timestampUTC", fromTimestamp)
            }
            // The sort decides which records survive take(limit). Ascending keeps the earliest
            // readings after the bound, and descending keeps the latest readings before it.
            records.sort("timestampUTC", sort)
            val results = realm.copyFromRealm(records.findAll())
            // Applies the filter first and the limit second, then sorts the kept readings by
            // lifeCount. Callers therefore always get life count order, whatever the sort
            // direction was.
            return results.filter(filter).take(limit)
                .sortedBy { reading -> reading.lifeCount }
        }
    }

    /**
     * RealmQuery adds each condition to the same query object, so these separate, unchained
     * statements still narrow the one query.
     */
    private fun queryHistoricReadingsBetween(startTimestamp: Date, endTimestamp: Date): List<GlucoseReadingEntity> {
        getDefaultRealm().use { realm ->
            val records = realm.where(GlucoseReadingEntity::class.java)
            records.between("timestampUTC", startTimestamp, endTimestamp)
            records.equalTo("isHistoric", true)
            records.and()
            // Drops historic rows whose historicGlucose is still 0.0, such as placeholders created
            // without a historic value.
            records.notEqualTo("historicGlucose", 0.0)
            return realm.copyFromRealm(records.findAll())
        }
    }

    @Suppress("TooManyFunctions")
    fun createReading(
        sensor: SensorEntity?,
        lifeCount: Int,
        timestampUTC: Date,
        timeZone: String,
        currentGlucose: Double,
        uncappedGlucose: Double,
        historicGlucose: Double,
        rssi: Int,
        trend: GlucoseTrend,
        glucoseRate: Double,
        dqFlag: Int,
        historicDqFlag: Int,
        sensorStatus: Int,
        sensorCondition: SensorCheckResult,
        calibrationStatus: Int,
        noiseLevel: Int,
        sensorAge: Int,
        algorithmVersion: Int,
        glycemicAlarmStatus: GlycemicAlarmStatus,
        predictedGlucose: Double,
        packetCount: Int,
        rawData: String,
        sequenceNumber: Int,
        isBackfilled: Boolean,
        isValid: Boolean,
        errorCount: Int,
        uncappedHistoric: Double
    ): GlucoseReadingEntity {
        try {
            // A new id is taken from SequenceRepository on every call, so calling this for an
            // existing sensor and life count adds a second row instead of replacing the first.
            return GlucoseReadingEntity(
                id = SequenceRepository.nextGlucoseReadingId,
                sensor = sensor,
                lifeCount = lifeCount,
                timestampUTC = timestampUTC,
                timeZone = timeZone,
                currentGlucose = currentGlucose,
                uncappedGlucose = uncappedGlucose,
                historicGlucose = historicGlucose,
                // The arguments follow the entity's field order, which these parameter names do
                // not: the eighth argument is the result range, the 23rd the RSSI, and so on.
                resultRange = rssi,
                trend = trend.rawValue,
                rateOfChange = glucoseRate,
                dqFlag = dqFlag,
                historicDqFlag = historicDqFlag,
                actionable = sensorStatus,
                sensorCondition = sensorCondition.rawValue,
                esaDuration = calibrationStatus,
                alarmPresentFlag = noiseLevel,
                alarmRemoveFlag = sensorAge,
                alarmEpisodeFlag = algorithmVersion,
                glycemicAlarmStatus = glycemicAlarmStatus.rawValue,
                projectedGlucose = predictedGlucose,
                temperature = packetCount,
                rawData = rawData,
                rssi = sequenceNumber,
                isWarmup = (lifeCount < (sensor?.warmupDuration ?: 0)),
                viewed = isValid,
                isBackfilled = isBackfilled,
                isHistoric = (lifeCount % 5 == 0),
                episodeStartFlag = errorCount,
                uncappedHistoric = uncappedHistoric
            ).apply {
                // Persists the new entity inside apply, so the returned object is the same
                // detached instance that was written.
                createOrUpdate()
            }
        } catch (e: Exception) {
            throw e
        }
    }

    fun saveHistoricReading(
        sensor: SensorEntity,
        lifeCount: Int,
        timestampUTC: Date,
        timestampLocal: Date,
        timeZone: String,
        historicGlucose: Double,
        historicDqFlag: Int,
    ): GlucoseReadingEntity? {
        try {
            // The lookup uses serial number plus life count. Only the two historic fields change
            // on a match, and every other field is kept.
            var reading: GlucoseReadingEntity? =
                getReadingByLifeCount(sensor.serialNumber, lifeCount)
            if (reading != null) {
                reading.historicDqFlag = historicDqFlag
                reading.historicGlucose = historicGlucose
                reading.createOrUpdate()
            } else {
                // Builds a fresh reading with zero or "not determined" placeholders for everything
                // except the historic value and its data-quality flag.
                reading = createReading(
                    sensor = sensor,
                    lifeCount = lifeCount,
                    timestampUTC = timestampUTC,
                    timeZone = timeZone,
                    currentGlucose = 0.0,
                    uncappedGlucose = 0.0,
                    historicGlucose = historicGlucose,
                    rssi = 0,
                    trend = GlucoseTrend.NOT_DETERMINED,
                    glucoseRate = 0.0,
                    dqFlag = 0,
                    historicDqFlag = historicDqFlag,
                    sensorStatus = 0,
                    sensorCondition = SensorCheckResult.INVALID,
                    calibrationStatus = 0,
                    noiseLevel = 0,
                    sensorAge = 0,
                    algorithmVersion = 0,
                    glycemicAlarmStatus = GlycemicAlarmStatus.ALARM_NOT_DETERMINED,
                    predictedGlucose = 0.0,
                    packetCount = 0,
                    rawData = "",
                    sequenceNumber = 0,
                    isBackfilled = false,
                    isValid = true,
                    errorCount = 0,
                    uncappedHistoric = 0.0,
                )
            }
            // Returns either the updated copy or the newly created reading, never null on success.
            return reading
        } catch (e: Exception) {
            throw e
        }
    }

    /**
     * Keeps every reading in the range whose lifeCount is not 0.
     */
    fun getCurrentReadingsBetween(startTimestamp: Date, endTimestamp: Date): List<GlucoseReadingEntity> {
        return GlucoseReadingRepository.queryReadingsBetween(
            startTimestamp,
            endTimestamp,
            ReadingFilter.CURRENT.filter
        )
    }

    /**
     * Returns up to limit readings strictly after startDate, taking the earliest ones first.
     */
    fun getCurrentReadingsAfter(startDate: Date, limit: Int): List<GlucoseReadingEntity> {
        return GlucoseReadingRepository.queryReadingsFrom(
            startDate, ">", Sort.ASCENDING, limit, ReadingFilter.CURRENT.filter
        )
    }

    /**
     * Returns up to limit readings strictly before endDate, keeping the latest ones, reordered by
     * life count.
     */
    fun getCurrentReadingsBefore(endDate: Date, limit: Int): List<GlucoseReadingEntity> {
        return GlucoseReadingRepository.queryReadingsFrom(
            endDate, "<", Sort.DESCENDING, limit, ReadingFilter.CURRENT.filter
        )
    }

    /**
     * Count the number of readings in the given time period, only the viewed ones unless
     * viewedOnly is false
     */
    fun countViewedReadings(startTimestamp: Date, endTimestamp: Date, viewedOnly: Boolean = true): Int {
        // Counts directly in Realm without copying any records out.
        Realm.getDefaultInstance().use { realm ->
            val records = realm.where(GlucoseReadingEntity::class.java)
            records.between("timestampUTC", startTimestamp, endTimestamp)
            if (viewedOnly) records.equalTo("viewed", true)
            // Readings saved with currentGlucose 0.0 are never counted, for example historic-only
            // rows from saveHistoricReading or backfill.
            records.notEqualTo("currentGlucose", 0.0)
            return records.count().toInt()
        }
    }

    /**
     * Returns a detached copy, so any change to it is stored only after createOrUpdate() is called.
     */
    fun getReadingByLifeCount(serialNumber: String, lifeCount: Int): GlucoseReadingEntity? {
        // Several writers depend on this lookup to decide between update and create. If duplicate
        // rows share the pair, findFirst returns only one of them.
        getDefaultRealm().use { realm ->
            val record = realm.where(GlucoseReadingEntity::class.java)
            record.equalTo("sensor.serialNumber", serialNumber)
            record.equalTo("lifeCount", lifeCount)
            val result = record.findFirst()
            return if (result == null) {
                null
            } else {
                realm.copyFromRealm(result)
            }
        }
    }

    /**
     * Returns all readings of one sensor in Realm's result order, with no sort applied.
     */
    fun getReadingsForSensor(serialNumber: String): List<GlucoseReadingEntity> {
        getDefaultRealm().use { realm ->
            val records = realm
                .where(GlucoseReadingEntity::class.java)
                .equalTo("sensor.serialNumber", serialNumber)
                .findAll()
            return realm.copyFromRealm(records)
        }
    }

    fun getHistoricReadingsBetween(startTimestamp: Date, endTimestamp: Date): List<GlucoseReadingEntity> {
        return queryHistoricReadingsBetween(startTimestamp, endTimestamp)
    }

    /**
     * Like getCurrentReadingsBefore, but keeps only readings whose lifeCount is a multiple of 5.
     */
    fun getHistoricReadingsBefore(endDate: Date, limit: Int): List<GlucoseReadingEntity> {
        return GlucoseReadingRepository.queryReadingsFrom(
            endDate, "<", Sort.DESCENDING, limit,
            ReadingFilter.HISTORICAL.filter
        )
    }

    /**
     * Takes the first record of an unsorted query over all readings, or null when the table is
     * empty.
     */
    fun getLatestReading(): GlucoseReadingEntity? {
        getDefaultRealm().use { realm ->
            val records = realm.where(GlucoseReadingEntity::class.java)
            val result = records.findAll().firstOrNull()
            return if (result == null) {
                null
            } else {
                realm.copyFromRealm(result)
            }
        }
    }

    fun getLatestReadingForSensor(sensor: SensorEntity): GlucoseReadingEntity? {
        // Finds the newest reading by timestamp across all sensors, whatever sensor was passed in.
        val latest = getDefaultRealm().use { realm ->
            val records = realm.where(GlucoseReadingEntity::class.java)
            records.sort("timestampUTC", Sort.DESCENDING)
            val results = records.findAll()
            val result = results.firstOrNull()
            if (result == null) {
                null
            } else {
                realm.copyFromRealm(result)
            }
        }

        // With a null latest reading, the elvis operator yields 0, which is not in the future, so
        // latest (null) is kept. A timestamp ahead of AppClock switches to readings with lifeCount
        // not 0 from the epoch up to now, ordered by timestamp.
        val savedReading = if (latest?.timestampUTC?.time ?: 0 > AppClock.currentTimeMillis()) {
            getCurrentReadingsBetween(Date.from(Instant.EPOCH), AppClock.getCurrentTime())
                .sortedBy { reading -> reading.timestampUTC }.firstOrNull()
        } else {
            latest
        }

        // The result is used only when it belongs to the requested sensor.
        return if (savedReading?.sensor?.serialNumber == sensor.serialNumber) {
            savedReading
        } else {
            // Otherwise this falls back to the first unsorted reading of the requested sensor, or
            // null if it has none.
            getDefaultRealm().use { realm ->
                val record = realm.where(GlucoseReadingEntity::class.java)
                record.equalTo("sensor.serialNumber", sensor.serialNumber)
                val results = record.findAll()
                val result = results.firstOrNull()
                if (result == null) {
                    null
                } else {
                    realm.copyFromRealm(result)
                }
            }
        }
    }

    /**
     * Looks up a single reading by compositeKey and returns a detached copy, or null when none
     * matches.
     */
    fun getReadingByCompositeKey(recordNumber: Long): GlucoseReadingEntity? {
        getDefaultRealm().use { realm ->
            val record = realm.where(GlucoseReadingEntity::class.java)
            record.equalTo("compositeKey", recordNumber)
            val result = record.findFirst()
            return if (result == null) {
                null
            } else {
                realm.copyFromRealm(result)
            }
        }
    }

    /**
     * Runs one `in` query for all keys. Keys with no match are simply missing from the result, in
     * no guaranteed order.
     */
    fun getReadingsByCompositeKeys(recordNumbers: Array<Long>): List<GlucoseReadingEntity> {
        var readings: List<GlucoseReadingEntity>
        getDefaultRealm().use { realm ->
            val records = realm.where(GlucoseReadingEntity::class.java)
            records.`in`("compositeKey", recordNumbers)
            readings = realm.copyFromRealm(records.findAll())
        }
        return readings
    }

    /**
     * Does nothing when no reading exists for the pair. Otherwise it marks the detached copy and
     * writes it back.
     */
    fun markViewed(sensorSerialNumber: String, lifeCount: Int) {
        val reading = getReadingByLifeCount(
            sensorSerialNumber,
            lifeCount
        )
        reading?.apply {
            viewed = true
            createOrUpdate()
        }
    }

    /**
     * Handles up to two readings: the current one at lifeCount, and the historic one at
     * historicLifeCount when that is positive. It returns the historic reading in that case and
     * the current reading otherwise.
     */
    fun backfillReading(
        sensor: SensorEntity,
        readingTime: Date,
        timeZone: String,
        lifeCount: Int,
        uncappedGlucose: Double,
        dqFlag: Int,
        historicLifeCount: Int,
        uncappedHistoric: Double,
        historicDqFlag: Int,
        rawData: String
    ): GlucoseReadingEntity {
        var result: GlucoseReadingEntity?
            result = getReadingByLifeCount(sensor.serialNumber, lifeCount)

        // An existing reading keeps its current glucose and other fields. Only uncappedGlucose,
        // dqFlag and rawData are replaced on the detached copy, which createOrUpdate() then writes back.
        if (result != null) {
            val reading = result
            reading.uncappedGlucose = uncappedGlucose
            reading.dqFlag = dqFlag
            reading.rawData = rawData

            val logMessage = "ClinicalBackfillHistoric: U LC: $historicLifeCount  historicDQ: $historicDqFlag H historicLifecount: $historicLifeCount"
            reading.createOrUpdate()
        }

        // A missing current reading is created with currentGlucose 0.0, so countViewedReadings
        // never counts it.
        if (result == null) {
            val logMessage = "ClinicalBackfillHistoric: C Lifecount: $lifeCount DQ: $dqFlag uncappedGlucose: $uncappedGlucose H historicLifecount: $historicLifeCount"
            result = createReading(
                sensor,
                lifeCount,
                readingTime,
                timeZone,
                0.0, //currentGlucose
                uncappedGlucose,
                0.0, //historicGlucose
                0, // rssi
                GlucoseTrend.NOT_DETERMINED,
                0.0, //glucoseRate
                dqFlag,
                0, //historicDqFlag
                0, // sensorStatus
                SensorCheckResult.INVALID,
                0, // calibrationStatus
                0, // noiseLevel
                0, //sensorAge,
                0, // algorithmVersion
                GlycemicAlarmStatus.ALARM_NOT_DETERMINED,
                0.0, //predictedGlucose
                0, // packetCount
                rawData,
                0, // sequenceNumber
                false, // isBackfilled
                true, // isValid
                0, // errorCount
                0.0 //uncappedHistoric
            )
        }

        // Example: lifeCount 12 with historicLifeCount 10 updates or creates reading 10 and
        // returns it. With historicLifeCount 0 the current reading at 12 is returned.
        if (historicLifeCount > 0) {
            var historicReading: GlucoseReadingEntity? =
                getReadingByLifeCount(sensor.serialNumber, historicLifeCount)
            // An existing historic reading keeps its historicGlucose. Only uncappedHistoric and
            // historicDqFlag are replaced.
            if (historicReading != null) {
                historicReading.uncappedHistoric = uncappedHistoric
                historicReading.historicDqFlag = historicDqFlag

                val logMessage = "ClinicalBackfillHistoric: U LC: $historicLifeCount  historicDQ: $historicDqFlag uncappedHistoric: $uncappedHistoric"
                historicReading.createOrUpdate()

            }
            if (historicReading == null) {
                val logMessage = "ClinicalBackfillHistoric: C LC: $historicLifeCount DQ: $dqFlag historicDQ: $historicDqFlag uncappedHistoric: $uncappedHistoric"
                readingTime.addMinutes(-(lifeCount - historicLifeCount))
                // The new historic row carries the same rawData as the current reading and a zero
                // historicGlucose.
                historicReading = createReading(
                    sensor,
                    historicLifeCount, //lifeCount
                    readingTime, //timestampUTC
                    timeZone,
                    0.0, //currentGlucose
                    0.0, //uncappedGlucose
                    0.0, //historicGlucose
                    0, //rssi
                    GlucoseTrend.NOT_DETERMINED, //trend
                    0.0, //glucoseRate
                    0, //dqFlag
                    historicDqFlag, //historicDqFlag
                    0, //sensorStatus
                    SensorCheckResult.INVALID, //sensorCondition
                    0, //calibrationStatus
                    0, //noiseLevel
                    0, //sensorAge,
                    0, //algorithmVersion
                    GlycemicAlarmStatus.ALARM_NOT_DETERMINED, //glycemicAlarmStatus
                    0.0, //predictedGlucose
                    0, //packetCount
                    rawData,
                    0, //sequenceNumber
                    false, //isBackfilled
                    true, //isValid
                    0, //errorCount
                    uncappedHistoric
                )
            }
            // Replaces the return value, so callers get the historic reading rather than the
            // current one.
            result = historicReading
        }

        return result
    }

    /**
     * Updates only an existing reading and never creates one. It returns null when the sensor has
     * no reading at that life count.
     */
    fun updateHistoricReading(
        sensor: SensorEntity,
        lifeCount: Int,
        historicGlucose: Double,
        historicDqFlag: Int,
        uncappedHistoric: Double
    ): GlucoseReadingEntity? {
        try {
            val reading = getReadingByLifeCount(sensor.serialNumber, lifeCount)
            // Sets all three historic fields on the detached copy before createOrUpdate() writes
            // them back.
            reading?.apply {
                historicGlucose.also { this.historicGlucose = it }
                this.historicDqFlag = historicDqFlag
                this.uncappedHistoric = uncappedHistoric
                createOrUpdate()
            }
            return reading
        } catch (e: Exception) {
            throw e
        }
    }

}

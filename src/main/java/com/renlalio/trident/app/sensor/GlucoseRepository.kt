/*
 * Maps stored glucose reading entities from GlucoseReadingRepository into GlucoseReading objects,
 * and wraps that repository's queries by date range, record key and active sensor. Each query
 * method fetches entities, then passes them through mapReadings with flags choosing the current or
 * the historic mapping. mapReadings drops entities that lack a sensor or the chosen glucose value,
 * and createReading builds each result using sensor details from an EntityCache created for that
 * call. Several date queries first shift the given Date by the default zone's DST savings, and in
 * one case by its raw offset too, before querying. One shared instance is obtained through
 * getInstance.
 */
package com.renlalio.trident.app.sensor

import com.renlalio.trident.app.alarms.GlucoseTrend
import com.renlalio.trident.app.alarms.SensorInfo
import com.renlalio.trident.app.entities.GlucoseReading
import com.renlalio.trident.app.entities.GlucoseReadingEntity
import com.renlalio.trident.app.entities.GlycemicAlarmStatus
import com.renlalio.trident.app.entities.SensorEntity
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.repository.SensorBaseRepository
import com.renlalio.trident.app.alarms.detection.GlucoseReadingRepository
import com.renlalio.trident.app.util.Clock
import com.renlalio.trident.app.util.TimeUtils
import com.renlalio.trident.app.alarms.detection.SensorRepository
import com.renlalio.trident.app.util.addField
import java.time.ZonedDateTime
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Repository class for handling methods related to getting glucose readings
 * */
class GlucoseRepository {
    companion object {
        /**
         * Inside the companion, javaClass is the companion's own class, so this name ends in
         * $Companion.
         */
        private val TAG = javaClass.name

        /**
         * Volatile makes an instance written inside the synchronized block visible to threads that
         * read it on the unlocked fast path.
         */
        @Volatile
        private var instance: GlucoseRepository? = null

        /**
         * Double-checked locking: the second null check inside synchronized stops two threads that
         * both saw null from each creating an instance.
         */
        fun getInstance(): GlucoseRepository = instance ?: synchronized(this) {
            instance ?: GlucoseRepository().also { instance = it }
        }
    }

    /**
     * Short-lived cache, created once per mapReadings call, so it holds nothing between calls;
     * readings that share a SensorEntity reuse one SensorInfo instead of rebuilding it.
     */
    private class EntityCache(private val parent: GlucoseRepository) {
        private val sensorCache = mutableMapOf<SensorEntity, SensorInfo>()
        private val timeZoneCache = mutableMapOf<String, TimeZone>()

        fun getSensorInfo(entity: SensorEntity): SensorInfo {
            return sensorCache.getOrPut(entity) {
                parent.toSensorInfo(entity)
            }
        }

        // Resolves the time zone on every call and records it in the cache
        fun getTimeZone(identifier: String): TimeZone {
            val timeZone = TimeZone.getTimeZone(identifier)
            timeZoneCache[identifier] = timeZone
            return timeZone
        }
    }

    /**
     * Copies sensor fields into a SensorInfo, with sensorUID becoming deviceAddress; the
     * activation instant is kept but expressed in the OS time zone reported by
     * AppCore.timeOsFunctions, so the same entity gets a different zone offset on devices set to
     * different zones.
     */
    private fun toSensorInfo(entity: SensorEntity): SensorInfo {
        return entity.run {
            SensorInfo(
                serialNumber = this.serialNumber,
                deviceAddress = this.sensorUID,
                productType = this.productType,
                localization = this.localization,
                generation = this.generation,
                hardwareVersion = this.hwVersion,
                softwareVersion = this.swVersion,
                sensorActivationTimestampUTC = ZonedDateTime.ofInstant(
                    activationDateUTC.toInstant(),
                    AppCore.timeOsFunctions.getCurrentTimeZone().toZoneId()
                ),
                wearDuration = this.wearDuration,
                currentLifeCount = this.currentLifeCount,
                status = this.status
            )
        }
    }

    /**
     * isCurrent picks which glucose field must be non-zero, isHistoric picks which GlucoseReading
     * shape createReading builds, and isRealTime is passed through as adjustUtc. Output keeps
     * input order and can be shorter than the input, because skipped entities leave no entry; an
     * empty input gives an empty list.
     */
    fun mapReadings(
        entities: List<GlucoseReadingEntity>,
        isCurrent: Boolean,
        isHistoric: Boolean,
        isRealTime: Boolean
    ): List<GlucoseReading> {
        val ret = mutableListOf<GlucoseReading>()
        val entityCache = EntityCache(this)

        entities.forEach { reading ->
            val sensor = reading.sensor
            // Entities without a sensor are dropped because createReading needs a SensorInfo for
            // the serial number.
            if (sensor == null) return@forEach

            // ensure that there is a reading for the currently mapped field: historic or current.
            // If that one doesnt exist skip the entity.
            if (!isCurrent && reading.historicGlucose.toInt() == 0) return@forEach
            if (isCurrent && reading.currentGlucose.toInt() == 0) return@forEach

            // Here we have only actual readings, so lets map them
            ret += createReading(
                reading,
                entityCache.getSensorInfo(sensor),
                entityCache.getTimeZone(reading.timeZone),
                isCurrent,
                isHistoric,
                isRealTime
            )
        }

        return ret
    }

    private fun createReading(reading: GlucoseReadingEntity, sensorInfo: SensorInfo, tz: TimeZone, isCurrent: Boolean, isHistoric: Boolean, isRealTime: Boolean): GlucoseReading {
        // Only the exact value 1 counts as actionable; 0, 2 or any other value gives false.
        val actionable = reading.actionable == 1
        // The timestamp is built by Clock from the entity's stored zone identifier and UTC
        // timestamp, not from the tz argument.
        val timestampUTC = Clock.toZonedDateTime(reading.timeZone, reading.timestampUTC)
        // Historic shape: both historicGlucose and rawGlucoseValue take the historic value, the
        // isRealTime field takes isCurrent, and adjustUtc takes the isRealTime flag.
        if (isHistoric) {
            // Each !! on fromRawValue throws NullPointerException when the raw value has no match,
            // and values()[resultRange] throws ArrayIndexOutOfBoundsException when resultRange is
            // negative or past the last ReadingRange constant.
            return GlucoseReading(
                recordNumber = reading.compositeKey,
                sensorSerialNumber = sensorInfo.serialNumber,
                zonedTimestamp = timestampUTC,
                historicGlucose = reading.historicGlucose,
                isRealTime = isCurrent,
                trend = GlucoseTrend.fromRawValue(reading.trend)!!,
                isActionable = actionable,
                lifeCount = reading.lifeCount,
                alarmPresentFlag = reading.alarmPresentFlag,
                alarmRemoveFlag = reading.alarmRemoveFlag,
                alarmEpisodeFlag = reading.alarmEpisodeFlag,
                glycemicAlarmStatus = GlycemicAlarmStatus.fromRawValue(reading.glycemicAlarmStatus)!!,
                uncappedGlucose = reading.uncappedGlucose,
                rawGlucoseValue = reading.historicGlucose,
                isViewed = reading.viewed,
                extendedUDOflag = reading.extendedUDOflag,
                readingRange = GlucoseReading.ReadingRange.values()[reading.resultRange],
                adjustUtc = isRealTime
            )
        }

        // Current shape: rawGlucoseValue takes currentGlucose while historicGlucose is still
        // copied. A resultRange at or above aboveRange.rawValue is clamped to the last
        // ReadingRange constant, so an oversized code never indexes past the array; if
        // aboveRange.rawValue were 2, a stored 7 would map to the last constant. A negative value
        // still throws.
        return GlucoseReading(
            recordNumber = reading.compositeKey,
            sensorSerialNumber = sensorInfo.serialNumber,
            zonedTimestamp = timestampUTC,
            rawGlucoseValue = reading.currentGlucose,
            isRealTime = isCurrent,
            trend = GlucoseTrend.fromRawValue(reading.trend)!!,
            isActionable = actionable,
            lifeCount = reading.lifeCount,
            alarmPresentFlag = reading.alarmPresentFlag,
            alarmRemoveFlag = reading.alarmRemoveFlag,
            alarmEpisodeFlag = reading.alarmEpisodeFlag,
            glycemicAlarmStatus = GlycemicAlarmStatus.fromRawValue(reading.glycemicAlarmStatus)!!,
            uncappedGlucose = reading.uncappedGlucose,
            historicGlucose = reading.historicGlucose,
            isViewed = reading.viewed,
            extendedUDOflag = reading.extendedUDOflag,
            readingRange = if (reading.resultRange >= GlucoseReading.ReadingRange.aboveRange.rawValue) GlucoseReading.ReadingRange.values()[GlucoseReading.ReadingRange.values().size - 1] else GlucoseReading.ReadingRange.values()[reading.resultRange],
            adjustUtc = isRealTime
        )
    }


    /**
     * Adds the default zone's raw offset plus its DST savings to date through addField, then asks
     * for one current reading after it; a UTC+1 zone with a one-hour DST saving adds 7,200,000 ms.
     * The DST amount is added whether or not DST is in effect at that date, and is zero for zones
     * without DST. Returns null when nothing is found or mapReadings filters the entity out.
     */
    fun getCurrentReadingsAfter(date: Date): GlucoseReading? {
        date.addField(
            Calendar.MILLISECOND,
            TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().dstSavings
        )
        val entity =
            GlucoseReadingRepository.getCurrentReadingsAfter(date, 1)

        if (entity.isNotEmpty()) return mapReadings(entity, true, false, false).firstOrNull()
        return null
    }

    /**
     * Readings come from getReadingsBetween in repository order, and runs are judged in that
     * order: zones A, A, B, A keep the first, third and fourth readings. Because lastTimeZoneId
     * starts as null, a leading reading whose timeZone is null is not kept.
     */
    fun getDistinctReadings(startDate: Date, endDate: Date): List<GlucoseReading> {
        val ret = mutableListOf<GlucoseReading>()

        // keep only the first reading of each run of readings sharing the same time zone
        var lastTimeZoneId: String? = null
        getReadingsBetween(startDate, endDate).forEach { reading ->
            if (reading.timeZone?.id != lastTimeZoneId) ret += reading
            lastTimeZoneId = reading.timeZone?.id
        }


        return ret.toList()
    }

    /**
     * Returns the stored entity unmapped, so no filtering or sensor lookup applies.
     */
    fun getReadingByRecord(record: Long): GlucoseReadingEntity? {
        return GlucoseReadingRepository.getReadingByCompositeKey(record)
    }

    /**
     * Maps as historic, so any requested key whose entity lacks a sensor or has zero
     * historicGlucose is left out; the result can be shorter than recordNumbers, and its entries
     * do not line up with the keys by index.
     */
    fun getReadingByLifeCountRecords(recordNumbers: List<Long>): List<GlucoseReading?> {
        return mapReadings(
            GlucoseReadingRepository.getReadingsByCompositeKeys(recordNumbers.toTypedArray()),
            false, true, false
        )
    }

    /**
     * Only DST savings are added to endDate, not the raw offset; begin is then window milliseconds
     * earlier. With endDate 12:00 in a zone without DST and window 3,600,000, the query covers
     * 11:00 to 12:00.
     */
    fun getReadingsWithin(endDate: Date, window: Long): List<GlucoseReading?> {
        endDate.addField(
            Calendar.MILLISECOND,
            TimeZone.getDefault().getDSTSavings()
        )
        val begin = Date(endDate.time - window)

        return mapReadings(
            GlucoseReadingRepository.getHistoricReadingsBetween(begin, endDate),
            false, true, false
        )
    }

    /**
     * Here the dates are queried unshifted, and isRealtime, unlike in the other historic queries,
     * reaches adjustUtc.
     */
    fun getReadingsBetween(
        startDate: Date,
        endDate: Date,
        isRealtime: Boolean = false
    ): List<GlucoseReading> {
        return mapReadings(
            GlucoseReadingRepository.getHistoricReadingsBetween(startDate, endDate),
            false, true, isRealtime
        )
    }

    /**
     * Shifts endDate by DST savings, then asks for the single newest historic reading before it.
     */
    fun getLastReadingBefore(endDate: Date): GlucoseReading? {
        endDate.addField(
            Calendar.MILLISECOND,
            TimeZone.getDefault().getDSTSavings()
        )

        val entities =
            GlucoseReadingRepository.getHistoricReadingsBefore(endDate, 1)
        if (entities.isNotEmpty()) return mapReadings(entities, false, true, false).firstOrNull()
        return null
    }

    /**
     * Prefers the latest reading of the active sensor; the fallback, which takes the newest
     * current reading before now shifted by DST savings, runs only when there is no active sensor
     * or it has no reading. If that latest reading exists but has zero currentGlucose, null is
     * returned without trying the fallback.
     */
    fun getCurrentReading(): GlucoseReading? {
        val sensor = SensorRepository.findActiveSensor()

        val latestReading = if (sensor != null)
            GlucoseReadingRepository.getLatestReadingForSensor(
                sensor
            ) else null

        if (latestReading != null) return mapReadings(
            listOf(latestReading),
            true, false, false
        ).firstOrNull()
        else {

            val id = TimeUtils.currentDateTime(AppCore.timeOsFunctions).toDate()
            id.addField(
                Calendar.MILLISECOND,
                TimeZone.getDefault().getDSTSavings()
            )

            val entity = GlucoseReadingRepository.getCurrentReadingsBefore(
                id,
                1
            )
            if (entity.isNotEmpty()) {
                return mapReadings(entity, true, false, false).firstOrNull()
            }
        }

        return null
    }

    /**
     * Same key lookup as getReadingByLifeCountRecords but mapped as current, so entities with zero
     * currentGlucose are dropped instead.
     */
    fun getCurrentReadingsByRecords(recordNumbers: List<Long>): List<GlucoseReading?> {
        return mapReadings(
            GlucoseReadingRepository.getReadingsByCompositeKeys(recordNumbers.toTypedArray()),
            isCurrent = true,
            isHistoric = false, isRealTime = false
        )
    }

    /**
     * Current-reading counterpart of getReadingsBetween: dates are passed unshifted and isRealtime
     * becomes adjustUtc.
     */
    fun getCurrentReadingsBetween(
        startDate: Date,
        endDate: Date,
        isRealtime: Boolean = false
    ): List<GlucoseReading?> {
        return mapReadings(
            GlucoseReadingRepository.getCurrentReadingsBetween(startDate, endDate),
            isCurrent = true,
            isHistoric = false, isRealTime = isRealtime
        )
    }

    fun countReadings(startDate: Date, endDate: Date, viewedOnly: Boolean = false): Int {
        return GlucoseReadingRepository.countViewedReadings(startDate, endDate, viewedOnly)
    }

    /**
     * Passes the serial number and status straight to GlucoseReadingRepository.markViewed; nothing
     * else is updated here.
     */
    fun updateSensorStatus(sensorSerialNumber: String, status: Int) {
        GlucoseReadingRepository.markViewed(sensorSerialNumber, status)
    }

}

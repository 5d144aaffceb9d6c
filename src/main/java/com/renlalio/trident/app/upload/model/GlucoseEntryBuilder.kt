/*
 * Converts glucose readings into GlucoseEntry lists. Each of the three public methods picks one
 * strategy for each reading. The private toGlucoseEntry uses the strategy's type to choose which
 * glucose value to report, and uses its process method to build the extended properties.
 */
package com.renlalio.trident.app.upload.model

import com.renlalio.trident.app.entities.GlucoseReading
import java.time.ZoneId
import java.time.format.DateTimeFormatter

object GlucoseEntryBuilder : BaseEntryBuilder() {
    /**
     * Every entry gets its record number from the reading's life count and sensor serial. Its
     * timestamp is moved to the device's default zone and formatted as ISO date-time with an
     * offset.
     */
    private fun toGlucoseEntry(entity: GlucoseReading, strategy: GlucoseEntryStrategy): GlucoseEntry {
        return when (strategy) {
            is ScheduledEntryStrategy -> {
                // Scheduled entries report historicGlucose.
                GlucoseEntry(
                    generateRecordNumber(entity.lifeCount, entity.sensorSerialNumber),
                    entity.zonedTimestamp
                        .withZoneSameInstant(ZoneId.systemDefault())
                        .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
                    entity.historicGlucose,
                    strategy.process(entity)
                )
            }
            is CurrentEntryStrategy, is UnscheduledEntryStrategy -> {
                // Current and unscheduled entries both report glucoseMgdL, converted to Double.
                GlucoseEntry(
                    generateRecordNumber(entity.lifeCount, entity.sensorSerialNumber),
                    entity.zonedTimestamp
                        .withZoneSameInstant(ZoneId.systemDefault())
                        .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
                    entity.glucoseMgdL.toDouble(),
                    strategy.process(entity)
                )
            }
            else -> toGlucoseEntry(entity, strategy)
        }
    }
    /**
     * Creates a new strategy for each reading. The shown strategies hold no state, so this affects
     * only allocation.
     */
    fun createCurrentGlucoseEntries(items: List<GlucoseReading>): List<GlucoseEntry> {
        return items.map{ item -> toGlucoseEntry(item, CurrentEntryStrategy()) }
    }

    fun createScheduledGlucoseEntries(items: List<GlucoseReading>): List<GlucoseEntry> {
        return items.map { item -> toGlucoseEntry(item, ScheduledEntryStrategy()) }
    }

    fun createUnscheduledGlucoseEntries(items: List<GlucoseReading>): List<GlucoseEntry> {
        return items.map { item -> toGlucoseEntry(item, UnscheduledEntryStrategy()) }
    }
}

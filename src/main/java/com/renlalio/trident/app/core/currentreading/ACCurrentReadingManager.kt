package com.renlalio.trident.app.core.currentreading

import com.renlalio.trident.app.entities.GlucoseSnapshot
import com.renlalio.trident.app.entities.isRecent
import com.renlalio.trident.app.events.GlucoseReadingFromEntityEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMNoMeasurementEvent

/**
 * Caches the current glucose snapshot. When the cached snapshot is no longer recent,
 * the latest stored reading is loaded, or a zero reading is used instead.
 *
 * Use [setCurrentReading] to replace the snapshot.
 */
object ACCurrentReadingManager {
    /**
     * Cached snapshot. Once loadCurrentReading has run, this holds a zero reading rather than null
     * when no recent stored reading exists.
     */
    private var reading: GlucoseSnapshot? = null

    private fun loadCurrentReading(): GlucoseSnapshot? {
        val latest = latestReading()
        if (latest != null && latest.isRecent()) {
            reading = latest
            return latest
        }
        setZeroReading()
        return reading
    }

    private fun setZeroReading() {
        reading = zeroReading()
    }

    fun getCurrentReading(): GlucoseSnapshot? {
        // Copied to a local so the check and the return use the same snapshot even if another call
        // replaces the field in between.
        val cached = reading
        if (cached != null && cached.isRecent()) {
            return cached
        }
        // A zero reading carries the current time, so it is served from the cache like any other
        // snapshot until isRecent rejects it.
        return loadCurrentReading()
    }

    fun setCurrentReading(event: GlucoseReadingFromEntityEvent) {
        reading = GlucoseSnapshot(event)
    }

    /**
     * Only a no-measurement event has an effect; every other alarm event leaves the snapshot
     * unchanged.
     */
    fun setCurrentReading(event: AMEvent) {
        if (event is AMNoMeasurementEvent) {
            setZeroReading()
        }
    }
}

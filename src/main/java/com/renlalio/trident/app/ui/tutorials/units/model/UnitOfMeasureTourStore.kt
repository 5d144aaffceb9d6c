/*
 * Keeps the current unit-of-measure tour stage both in memory and in preferences; the setter
 * writes both, and the getter fills the cache on its first read.
 */
package com.renlalio.trident.app.ui.tutorials.units.model

import com.renlalio.trident.app.frameworks.storage.preference.set
import com.renlalio.trident.app.services.ServiceDirectory

object UnitOfMeasureTourStore
{
    enum class UnitOfMeasureTourStage {
        NavigateUnitOfMeasurementTutorialFixedFragment,
        NavigateUnitOfMeasurementTutorialSelectFragment,
        NavigateCarbohydratesTourFragment
    }

    private val serviceDirectory = ServiceDirectory.INSTANCE
    private val preferences = serviceDirectory.storageService.preferences

    private const val PREFKEY_UNIT_OF_MEASURE_TOUR_STAGE = "PREFKEY_UNIT_OF_MEASURE_TOUR_STAGE"

    // The cache starts null, so the first access reads the stored stage from preferences.
    private var unitOfMeasureTourStageCache: UnitOfMeasureTourStage? = null

    // A null stored stage also leaves the cache null, so reads repeat the preference lookup until
    // a stage is set.
    val unitOfMeasureTourStage get() = unitOfMeasureTourStageCache ?: preferences
            .read(PREFKEY_UNIT_OF_MEASURE_TOUR_STAGE, UnitOfMeasureTourStage::class.java, null).apply {
            unitOfMeasureTourStageCache = this
        }

    // Null is accepted and is passed on to preferences like any other stage.
    fun setUnitOfMeasureTourStage(stage: UnitOfMeasureTourStage?) {
        unitOfMeasureTourStageCache = stage

        preferences.set(PREFKEY_UNIT_OF_MEASURE_TOUR_STAGE, stage)
    }
}

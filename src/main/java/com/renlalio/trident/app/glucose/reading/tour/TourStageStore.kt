/*
 * Tracks the user's current glucose reading tour stage, with an in-memory cache in front of the
 * preferences store. Reads use the cache, then preferences, then a default; writes update both.
 */
package com.renlalio.trident.app.glucose.reading.tour

import com.renlalio.trident.app.frameworks.storage.preference.set
import com.renlalio.trident.app.services.ServiceDirectory

object TourStageStore {

	// region Keys
	private const val PREFKEY_GLUCOSE_READING_TOUR_STAGE = "PREFKEY_GLUCOSE_READING_TOUR_STAGE"
	// endregion Keys

	// region Instances
	// Services
	private val serviceDirectory = ServiceDirectory.INSTANCE
	private val preferences = serviceDirectory.storageService.preferences
	// endregion Instance

	// region Types
	enum class TourStage {
		NavigateSensorResults,
		NavigateContinuousGlucoseReading,
		NavigateCurrentGlucoseReading,
		NavigateGlucoseBGColorTutorialFragment,
		NavigateGlucoseNonActionableTreatmentDecisions,
		NavigateWelcomeTutorialFragment,
		NavigateGlucoseSensorDoesNotMatchTreatmentDecisions,
		NavigateGlucoseTrendArrow,
		NavigateVitaminCTutorial,
		NavigatePhoneSettingsNoAlarmTutorial,
	}
	// endregion Types

	// region Properties
	private var glucoseReadingTourStageCache: TourStage? = null

	/**
	 * A null read from preferences leaves the cache null, so later calls query preferences again
	 * and return NavigateWelcomeTutorialFragment without storing it.
	 */
	fun getGlucoseReadingTourStage(): TourStage {
		return glucoseReadingTourStageCache ?: preferences.read(
			PREFKEY_GLUCOSE_READING_TOUR_STAGE,
			TourStage::class.java,
			null,
		).also { glucoseReadingTourStageCache = it }
			?: TourStage.NavigateWelcomeTutorialFragment
	}

	fun setGlucoseReadingTourStage(tourStage: TourStage) {
		// Once set, the cache answers every later get without reading preferences.
		glucoseReadingTourStageCache = tourStage
		preferences.set(PREFKEY_GLUCOSE_READING_TOUR_STAGE, tourStage)
	}
	// endregion Properties
}

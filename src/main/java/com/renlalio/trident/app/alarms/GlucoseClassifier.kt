/*
 * Sorts a banner reading into a GlucoseRangeStatus by passing a whole mg/dL value to
 * classifyGlucose each time range is read.
 */
package com.renlalio.trident.app.alarms

import com.renlalio.trident.app.banner.BannerReading
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.views.charts.classifyGlucose
import com.renlalio.trident.app.views.charts.roundToDecimals
import java.lang.Math.rint

class GlucoseClassifier(reading: BannerReading) {
    /**
     * Only MMOL_PER_LITER first moves the reading to the nearest tenth of a mmol: 100 gives
     * 5.555..., rounded to 5.6, times 18 is 100.8, so 101.
     */
    private val mgdl = if (GlucoseSettings.glucoseUnit === GlucoseUnit.MMOL_PER_LITER) {
        roundToDecimals(reading.reading.toDouble() / GlucoseFormat().glucoseMilligramToMillimoleFactor, 1)
                .times(GlucoseFormat().glucoseMilligramToMillimoleFactor).let(::rint)
                .toInt()
    } else {
        reading.reading.toDouble().toInt()
    }

    val range: GlucoseRangeStatus
        get() = classifyGlucose(mgdl)
}

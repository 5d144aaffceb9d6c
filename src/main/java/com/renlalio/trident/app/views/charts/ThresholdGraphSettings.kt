/*
 * Extends ChartParameters with a graph preset, an icon width as a time Duration and optional high
 * and low alarm thresholds, exposed through plain getters. The remaining constructor arguments go
 * unchanged to ChartParameters.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.sensor.GlucoseRepository
import org.joda.time.DateTime
import org.joda.time.Duration

class ThresholdGraphSettings(
    private val graphType: GraphPreset,
    private val iconWidth: Duration,
    private val highAlarmThreshold: Int?,
    private val lowAlarmThreshold: Int?,
    end: DateTime,
    daysOfDataRequested: Int,
    glucoseTargetMax: Double,
    glucoseTargetMin: Double,
    uom: GlucoseUnit,
    dataManager: GlucoseRepository,
    hourMarker: ChartOption
) : ChartParameters(
    end, daysOfDataRequested, glucoseTargetMax, glucoseTargetMin, uom, dataManager, hourMarker
) {

    /**
     * @return the high threshold used in the alarms
     */
    fun getHighAlarmThreshold(): Int? {
        return highAlarmThreshold
    }
    /**
     * Null when no low alarm threshold was supplied, the same as the high one.
     */
    fun getLowAlarmThreshold(): Int? {
        return lowAlarmThreshold
    }
    fun getGraphType(): GraphPreset {
        return graphType
    }

    fun getIconWidth() : Duration {
        return iconWidth
    }

}

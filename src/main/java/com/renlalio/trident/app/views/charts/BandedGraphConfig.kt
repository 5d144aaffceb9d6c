/*
 * Adds five point series to the shared graph settings to outline a banded chart: outer and inner
 * bands around a median line.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.carbs.units.GlucoseUnit

import org.joda.time.DateTime

/**
 * Base fields pass through unchanged, and the hour marker is fixed to every six hours.
 */
class BandedGraphConfig(

  graphType: GraphPreset,
  xAxis: GraphXAxisModel,
  yAxis: GraphYAxisModel,
  UOM: GlucoseUnit,
  graphTime: DateTime,
  rangeHours: Int,
  highLimit: Double,
  lowLimit: Double,

  val outerTopPoints: Points,
  val outerBottomPoints: Points,
  val innerTopPoints: Points,
  val innerBottomPoints: Points,
  val medianPoints: Points
) : GraphConfig(
        graphType, xAxis, yAxis, UOM, graphTime, rangeHours, highLimit, lowLimit,
        ChartOption.MARK_EVERY_6_HOURS)

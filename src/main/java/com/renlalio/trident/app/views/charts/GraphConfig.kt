/*
 * Open base holding the settings a glucose graph is drawn with. rangeHours is private, so neither
 * subclasses nor callers can read it.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.carbs.units.GlucoseUnit

import org.joda.time.DateTime

open class GraphConfig(
  val graphType: GraphPreset,
  val xAxis: GraphXAxisModel,
  val yAxis: GraphYAxisModel,
  val UOM: GlucoseUnit,
  val graphTime: DateTime,
  private val rangeHours: Int,
  val highLimit: Double,
  val lowLimit: Double,
  val hourMarker: ChartOption
  ): ChartItem

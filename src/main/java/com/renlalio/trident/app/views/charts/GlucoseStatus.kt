/*
 * Chart statuses: none, sensor states, or one of five glucose bands.
 */
package com.renlalio.trident.app.views.charts

enum class GlucoseStatus {
  NONE, NEW_SENSOR, VERY_LOW, LOW, NORMAL, HIGH, VERY_HIGH, SIGNAL_SENSOR;
}

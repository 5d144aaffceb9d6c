/*
 * Event carrying a sensor's initial life count and its total number of readings.
 */
package com.renlalio.trident.app.events

class SensorLifeCountEvent(val initialLifeCount: Int,
                           val totalReadings: Int): DbEvent()

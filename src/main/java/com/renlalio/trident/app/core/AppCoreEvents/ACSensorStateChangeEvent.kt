/*
 * Wraps a sensor state; unlike its siblings it overrides toString rather than debugDescription, so
 * the text reads the current state on each call.
 */
package com.renlalio.trident.app.core.AppCoreEvents

import com.renlalio.trident.app.core.sensor.SensorState

class ACSensorStateChangeEvent(var sensorState: SensorState) : ACEvent() {
	override fun toString(): String {
		return "\n" +
				   " \t Name: ${ACSensorStateChangeEvent::class.java.simpleName} \n" +
				   " \tType: ${ACSensorStateChangeEvent::class.java.simpleName} \n" +
				   " \tSensor State: $sensorState" + "\n"
	}

	companion object {
		val Event = "ACSensorStateChangeEvent"
	}

}

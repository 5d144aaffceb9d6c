/*
 * Copies the fields of a glucose snapshot into mutable properties that listeners read directly,
 * and uses neutral defaults when the snapshot is null. Each property starts with a default, the
 * init block then overwrites every one of them through initialize, and the debug text is built
 * last from the copied values.
 */
package com.renlalio.trident.app.core.AppCoreEvents

import com.renlalio.trident.app.alarms.GlucoseTrend
import com.renlalio.trident.app.entities.GlycemicAlarmStatus
import com.renlalio.trident.app.entities.GlucoseSnapshot
import com.renlalio.trident.app.frameworks.core.AppClock
import java.util.Date

open class ACCurrentReadingChangeEvent(val reading: GlucoseSnapshot?) : ACEvent() {
	/**
	 * Starts at the current clock time, then init replaces it with the snapshot's time, or with a
	 * second clock read when there is no snapshot.
	 */
	var readingTimeUTC: Date = AppClock.getCurrentTime()
	var sensorSerialNumber: String? = ""
	var currentGlucose = 0.0
	var projectedGlucose = 0.0
	var resultRange = 0
	var lifeCount= 0
	var dqFlag = 0
	var alarmPresentFlag = 0
	var alarmRemoveFlag = 0
	var alarmEpisodeFlag = 0
	var trend: GlucoseTrend = GlucoseTrend.NOT_DETERMINED
	var glycemicAlarm: GlycemicAlarmStatus = GlycemicAlarmStatus.ALARM_NOT_DETERMINED
	var actionable:Boolean = false

	/**
	 * Must stay below the property declarations: Kotlin runs initializers in source order, so a
	 * declaration placed after this block would reset the copied value.
	 */
	init {
		if(reading == null) {
			// With no snapshot, the serial becomes an empty string, numbers and flags become zero,
			// and trend and alarm become not-determined.
			this.initialize("",0.0, 0.0, 0, AppClock.getCurrentTime(), 0,0,GlucoseTrend.NOT_DETERMINED, false, GlycemicAlarmStatus.ALARM_NOT_DETERMINED,0,0,0)
		}
		else {
			this.initialize(reading.sensorSerialNumber, reading.currentGlucose, reading.projectedGlucose, reading.resultRange, reading.readingTimeUTC, reading.lifeCount, reading.dqFlag, reading.trend, reading.actionable, reading.glycemicAlarm, reading.alarmPresentFlag,reading.alarmRemoveFlag, reading.alarmEpisodeFlag)
		}
	}

	// Built once after the reading values are set
	override var debugDescription:String = "\n \t Name: ${this.javaClass.simpleName} \n \t Type: ${this.javaClass.simpleName} \n \t Current Reading: $currentGlucose \n \t Reading Time (UTC): $readingTimeUTC \n \t Trend: $trend \n"

	private fun initialize(sensorSerialNumber:String?, currentGlucose: Double, projectedGlucose: Double, resultRange: Int, readingTimeUTC: Date, lifeCount: Int, dqFlag:Int, trend: GlucoseTrend, actionable:Boolean, glycemicAlarm: GlycemicAlarmStatus, alarmPresentFlag:Int, alarmRemoveFlag:Int, alarmEpisodeFlag:Int) {
		this.sensorSerialNumber = sensorSerialNumber
		this.currentGlucose = currentGlucose
		this.projectedGlucose = projectedGlucose
		this.resultRange = resultRange
		this.readingTimeUTC = readingTimeUTC
		this.lifeCount = lifeCount
		this.dqFlag = dqFlag
		this.trend = trend
		this.actionable = actionable
		this.glycemicAlarm = glycemicAlarm
		this.alarmPresentFlag = alarmPresentFlag
		this.alarmRemoveFlag = alarmRemoveFlag
		this.alarmEpisodeFlag = alarmEpisodeFlag
	}
}

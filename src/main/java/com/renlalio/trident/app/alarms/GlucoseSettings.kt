/*
 * Keeps the user's glucose unit and range bounds in memory. They are loaded from
 * AppConfigRepository once, when the object is first used, and each setter writes its change back.
 * A key with no stored entry keeps its default. Each setter persists before updating its cached
 * field, so the read-only properties reflect the last write that did not throw. The min, max and
 * increment constants fit steppedRange's arguments. For example, the mg/dL low triple gives 60,
 * 65, …, 100.
 */
package com.renlalio.trident.app.alarms

import com.renlalio.trident.app.alarms.detection.AppConfigRepository
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys.UserSettingsRuntimeKeys

/**
 * Singleton used to persist, share and access the glucose settings
 */
object GlucoseSettings {

    // region Constants
    const val MG_DL_HIGH_GLUCOSE_MIN_VALUE = 120
    const val MG_DL_HIGH_GLUCOSE_MAX_VALUE = 400
    const val MG_DL_HIGH_GLUCOSE_INCREMENT = 10

    const val MG_DL_LOW_GLUCOSE_MIN_VALUE = 60
    const val MG_DL_LOW_GLUCOSE_MAX_VALUE = 100
    const val MG_DL_LOW_GLUCOSE_INCREMENT = 5

    const val MMOL_HIGH_GLUCOSE_MIN_VALUE_X10 = 67
    const val MMOL_HIGH_GLUCOSE_MAX_VALUE_X10 = 222
    const val MMOL_HIGH_GLUCOSE_INCREMENT_X10 = 1

    const val MMOL_LOW_GLUCOSE_MIN_VALUE_X10 = 33
    const val MMOL_LOW_GLUCOSE_MAX_VALUE_X10 = 56
    const val MMOL_LOW_GLUCOSE_INCREMENT_X10 = 1
    // endregion

    // region Private vars
    private val TAG: String = GlucoseSettings::class.java.name
    private var _glucoseUnit = GlucoseUnit.MG_PER_DECILITER
    private var _minGlucoseRangeMg = 70
    private var _maxGlucoseRangeMg = 180
    // endregion

    // region Public vars
    val glucoseUnit: GlucoseUnit
        get() = run {
            return _glucoseUnit
        }

    val minGlucoseRangeMg: Int
        get() = run {
            return _minGlucoseRangeMg
        }

    val maxGlucoseRangeMg: Int
        get() = run {
            return _maxGlucoseRangeMg
        }


    // region Helpers
    fun steppedRange(start: Int, end: Int, step: Int): List<Int> {
        // Includes end only when a step lands on it: steppedRange(0, 10, 3) adds 0, 3, 6 and 9,
        // then stops at 12. A start above end gives an empty list. The step must be positive, or
        // the loop never ends.
        val numbers = mutableListOf<Int>()
        var current = start
        while (current <= end) {
            numbers.add(current)
            current += step
        }
        return numbers
    }
    // endregion


    init {
        // Glucose unit initialization
        AppConfigRepository.findByName(UserSettingsRuntimeKeys.UserGlucoseUnit.toString())?.let{
            // Reads back the serialized integer text that setGlucoseUnit writes. Non-numeric text
            // makes toInt throw during initialization.
            val unitValue = it.configValue.toInt()
            _glucoseUnit = GlucoseUnit.fromSerializedValue(unitValue)
        }


        // User glucose range minimum value
        AppConfigRepository.findByName(UserSettingsRuntimeKeys.UserMinGlucoseRange.toString())?.let{
            // Splitting with no delimiter characters leaves the whole stored text as the single
            // element, which is then parsed as an Int.
            _minGlucoseRangeMg = it.configValue.split(*charArrayOf()).first().toInt()
        }


        // User glucose range maximum value
        AppConfigRepository.findByName(UserSettingsRuntimeKeys.UserMaxGlucoseRange.toString())?.let{
            _maxGlucoseRangeMg = it.configValue.split(*charArrayOf()).first().toInt()
        }


        val settingsDescription =
            "glucoseUnit ${glucoseUnit.name} " +
                    "minGlucoseRangeMg $minGlucoseRangeMg" +
                    " maxGlucoseRangeMg $maxGlucoseRangeMg"



    }


    // endregion




    //region Setters
    fun setGlucoseUnit(unit: GlucoseUnit){
        // Persists first, so a write that throws leaves the cached unit unchanged. The stored text
        // is the serialized integer that init parses back.
        AppConfigRepository.upsertConfig(UserSettingsRuntimeKeys.UserGlucoseUnit.toString(), 0, unit.serializedValue.toString(), ConfigScope.RUNTIME)
        _glucoseUnit = unit
    }

    fun setMinGlucoseRange(value: Int){
        // Stores decimal text that init later reads with toInt. The value is kept as given, with
        // no clamping to the constants.
        AppConfigRepository.upsertConfig(UserSettingsRuntimeKeys.UserMinGlucoseRange.toString(), 0, value.toString(), ConfigScope.RUNTIME)
        _minGlucoseRangeMg = value
    }

    fun setMaxGlucoseRange(value: Int){
        AppConfigRepository.upsertConfig(UserSettingsRuntimeKeys.UserMaxGlucoseRange.toString(), 0, value.toString(), ConfigScope.RUNTIME)
        _maxGlucoseRangeMg = value
    }
    //endregion
}

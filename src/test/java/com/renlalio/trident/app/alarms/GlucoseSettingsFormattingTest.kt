package com.renlalio.trident.app.alarms

import com.renlalio.trident.app.alarms.detection.AppConfigRepository
import com.renlalio.trident.app.carbs.units.CarbohydrateUnit
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys.UserSettingsRuntimeKeys
import com.renlalio.trident.app.formatters.CarbFormat
import com.renlalio.trident.app.logbook.model.GlucoseStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class GlucoseSettingsFormattingTest {

    @After
    fun restoreDefaults() {
        GlucoseSettings.setGlucoseUnit(GlucoseUnit.MG_PER_DECILITER)
        GlucoseSettings.setMinGlucoseRange(70)
        GlucoseSettings.setMaxGlucoseRange(180)
    }

    /**
     * Reads the raw string stored for a runtime key; the !! fails the test if the setter stored
     * nothing.
     */
    private fun stored(key: UserSettingsRuntimeKeys) = AppConfigRepository.findByName(key.toString())!!.configValue

    /**
     * Classifies a value against the current target range, passing the unit as well. The bounds
     * come from the Mg range properties.
     */
    private fun classify(mg: Double) = GlucoseStatus.classifyGlucose(
        mg, GlucoseSettings.minGlucoseRangeMg.toDouble(), GlucoseSettings.maxGlucoseRangeMg.toDouble(), GlucoseSettings.glucoseUnit
    )

    @Test
    fun savedUnitAndTargetRangeAreStoredAndUsedByTheFormatting() {
        // Before any change the unit is mg/dL and 100 shows as a whole number.
        assertEquals("100", GlucoseFormat().format(100.0))

        GlucoseSettings.setGlucoseUnit(GlucoseUnit.MMOL_PER_LITER)
        GlucoseSettings.setMinGlucoseRange(80)
        GlucoseSettings.setMaxGlucoseRange(160)

        assertEquals(GlucoseUnit.MMOL_PER_LITER.serializedValue.toString(), stored(UserSettingsRuntimeKeys.UserGlucoseUnit))
        assertEquals("80", stored(UserSettingsRuntimeKeys.UserMinGlucoseRange))
        assertEquals("160", stored(UserSettingsRuntimeKeys.UserMaxGlucoseRange))
        // The same 100 mg/dL input is now shown converted to mmol/L with one decimal, as 5.6.
        assertEquals("5.6", GlucoseFormat().format(100.0))
        // Both bounds count as in range: 80 and 160 give NORMAL, while 75 falls below and 170
        // above the new 80–160 range.
        assertEquals(
            listOf(GlucoseStatus.BELOW_TARGET, GlucoseStatus.NORMAL, GlucoseStatus.NORMAL, GlucoseStatus.ABOVE_TARGET),
            listOf(75.0, 80.0, 160.0, 170.0).map(::classify)
        )
    }

    /** The approximate mmol/L unit shows converted mmol/L values, as mmol/L does. */
    @Test
    fun approximateMmolUnitShowsConvertedValues() {
        GlucoseSettings.setGlucoseUnit(GlucoseUnit.MMOL_PER_LITER_APPROXIMATE)
        assertEquals("5.6", GlucoseFormat().format(100.0))
    }

    @Test
    fun glucoseBandsFollowTheFixedLimitsOutsideTheTargetRange() {
        // With the 70–180 range, the bands map as follows. -1 gives SIGNAL_SENSOR. 45 gives
        // DANGER_LOW while both 30 and 60 give LOW. 250 gives ABOVE_TARGET. 500 gives DANGER_HIGH
        // while 501 gives HIGH.
        assertEquals(
            listOf(GlucoseStatus.SIGNAL_SENSOR, GlucoseStatus.LOW, GlucoseStatus.DANGER_LOW, GlucoseStatus.LOW,
                GlucoseStatus.NORMAL, GlucoseStatus.ABOVE_TARGET, GlucoseStatus.DANGER_HIGH, GlucoseStatus.HIGH),
            listOf(-1.0, 30.0, 45.0, 60.0, 120.0, 250.0, 500.0, 501.0).map(::classify)
        )
    }

    @Test
    fun carbohydratesShowAsWholeGramsOrOneDecimalServings() {
        // Grams round to a whole number (12.6 shows as 13), while servings keep one decimal even
        // when given the Int 2.
        assertEquals("13", CarbFormat.format(CarbohydrateUnit.GRAMS, 12.6))
        assertEquals("2.0", CarbFormat.format(CarbohydrateUnit.SERVINGS, 2))
    }
}

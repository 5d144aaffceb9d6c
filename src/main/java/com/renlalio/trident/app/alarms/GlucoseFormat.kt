/*
 * Formats glucose values given in mg/dL for display in the unit set in GlucoseSettings, and does
 * so as a NumberFormat subclass. The unit is read once at construction, so an instance keeps the
 * unit it was built with. Both format overrides pass the value through toDisplayValue, which
 * divides by 18 when a mmol unit is active, and then format it with getFormat. Parsing is not
 * supported.
 */
package com.renlalio.trident.app.alarms

import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.views.charts.roundToDecimals
import com.freestylelibre3.app.gb.R
import java.lang.Math.rint
import java.lang.Math.signum
import java.text.FieldPosition
import java.text.NumberFormat
import java.text.ParsePosition
import org.apache.commons.lang3.NotImplementedException

class GlucoseFormat : NumberFormat() {
    val glucoseMilligramToMillimoleFactor = 18.0
    private var units = GlucoseUnit.MG_PER_DECILITER
    private val MMOL_PER_LITER_PRECISION = 0.1
    private val MG_PER_DECILITER_PRECISION = 1

    private val outOfRangeHi = "HI"
    private val outOfRangeLo = "LO"

    private val highGlucoseThresholdMillimole: Double
    private val lowGlucoseThresholdMillimole: Double
    private val minimumGlucoseThresholdMillimole: Double
    private val maximumGlucoseThresholdMillimole: Double

    private var useMMOL = false
    private var minGlucoseRangeMg: Int? = null
    private var maxGlucoseRangeMg: Int? = null


    /**
     * Both mmol units set useMMOL, because only MG_PER_DECILITER is left out.
     */
    init {
        units = GlucoseSettings.glucoseUnit
        useMMOL = units != GlucoseUnit.MG_PER_DECILITER
        minGlucoseRangeMg = GlucoseSettings.minGlucoseRangeMg
        maxGlucoseRangeMg = GlucoseSettings.maxGlucoseRangeMg
        // Thresholds are kept in mmol/L rounded to a tenth: 250/18 is 13.888..., times 10 and rint
        // gives 139, so 13.9, and 70 gives 3.9.
        highGlucoseThresholdMillimole = mgdlToMmol(250)
        lowGlucoseThresholdMillimole = mgdlToMmol(70)
        minimumGlucoseThresholdMillimole = mgdlToMmol(40)
        maximumGlucoseThresholdMillimole = mgdlToMmol(500)
    }

    fun toDisplayValue(value: Number): Double? {
        return convertForUnit(value, units)
    }

    /**
     * Converts a value given in MG_PER_DECILITER to the unit currently in use;
     * the target glucose unit argument is not consulted.
     */
    fun convertForUnit(mg: Number?, targetGlucoseUnit: GlucoseUnit): Double? {
        return if (useMMOL)
            mg?.toDouble()?.div(glucoseMilligramToMillimoleFactor)
        else
            mg?.toDouble()
    }

    /**
     * Rounds to one decimal by scaling by ten around rint, which rounds halves to even: 40 gives
     * 2.222..., then 22, then 2.2.
     */
    fun mgdlToMmol(mgPerDeciliter: Int): Double {
        return (10.0 * mgPerDeciliter.toDouble().div(glucoseMilligramToMillimoleFactor)).let(::rint) / 10.0
    }

    /**
     * Rounds to the nearest whole mg/dL, so 5.6 gives 100.8 and then 101.
     */
    fun mmolToMgdl(millimolePerLiter: Double): Int {
        return rint(millimolePerLiter * glucoseMilligramToMillimoleFactor).toInt()
    }

    /**
     * Builds a new default-locale formatter on every call: whole numbers for mg/dL and exactly one
     * decimal for either mmol unit.
     */
    fun getFormat(glucoseUnit: GlucoseUnit): NumberFormat {
        return when (glucoseUnit) {
            GlucoseUnit.MG_PER_DECILITER -> {
                NumberFormat.getIntegerInstance()
            }
            GlucoseUnit.MMOL_PER_LITER_APPROXIMATE,
            GlucoseUnit.MMOL_PER_LITER ->
                NumberFormat.getNumberInstance().apply {
                    minimumFractionDigits = 1
                    maximumFractionDigits = 1
                }
        }
    }

    /**
     * In mmol/L, 100.0 becomes 5.555... and prints as 5.6, while in mg/dL it prints as 100.
     */
    override fun format(
        value: Double,
        buffer: StringBuffer,
        field: FieldPosition
    ): StringBuffer {
        val format = getFormat(units)
        return format.format(toDisplayValue(value),buffer,field)
    }

    override fun format(
        value: Long,
        buffer: StringBuffer,
        field: FieldPosition
    ): StringBuffer {
        val format = getFormat(units)
        return format.format(toDisplayValue(value),buffer,field)
    }

    /**
     * Parsing always throws, so this format can only be used for output.
     */
    override fun parse(string: String, position: ParsePosition): Number {
        throw NotImplementedException("No need for parsing")
    }

    fun getUnitLabelRes(glucoseUnit: GlucoseUnit): Int = when (glucoseUnit) {
        GlucoseUnit.MG_PER_DECILITER -> R.string.mgdl
        GlucoseUnit.MMOL_PER_LITER -> R.string.mmol
        GlucoseUnit.MMOL_PER_LITER_APPROXIMATE -> R.string.mmol
    }

    fun getUnitNameRes(glucoseUnit: GlucoseUnit): Int = when (glucoseUnit) {
        GlucoseUnit.MG_PER_DECILITER -> R.string.milligrams
        GlucoseUnit.MMOL_PER_LITER -> R.string.millimole
        GlucoseUnit.MMOL_PER_LITER_APPROXIMATE -> R.string.millimole
    }

    fun getVolumeUnitRes(glucoseUnit: GlucoseUnit): Int = when (glucoseUnit) {
        GlucoseUnit.MG_PER_DECILITER -> R.string.deciLiter
        GlucoseUnit.MMOL_PER_LITER -> R.string.liter
        GlucoseUnit.MMOL_PER_LITER_APPROXIMATE -> R.string.liter
    }


    /**
     * Gives the smallest step shown in the active unit: 1.0 for mg/dL and 0.1 for mmol/L.
     */
    val precision: Double
        get() = when (units) {
            GlucoseUnit.MG_PER_DECILITER -> MG_PER_DECILITER_PRECISION.toDouble()
            GlucoseUnit.MMOL_PER_LITER,
            GlucoseUnit.MMOL_PER_LITER_APPROXIMATE -> MMOL_PER_LITER_PRECISION
        }

    /**
     * For mmol units the result is in mmol/L rounded to one decimal, not in mg/dL, while mg/dL
     * input comes back unchanged.
     */
    fun roundToPrecision(mg: Double): Double {
        return when (units) {
            GlucoseUnit.MG_PER_DECILITER -> mg
            GlucoseUnit.MMOL_PER_LITER,
            GlucoseUnit.MMOL_PER_LITER_APPROXIMATE -> roundToDecimals(mg / glucoseMilligramToMillimoleFactor, 1)
        }
    }

    /**
     * Moves the shown value one precision step in the sign of direction, and a direction of zero
     * adds nothing. In mmol/L, 100 with -1 gives 5.555... minus 0.1, which prints as 5.5. The !!
     * holds because a non-null value always converts to a non-null result.
     */
    fun formatDelta(value: Long, direction: Int): String {
        val delta = precision * signum(direction.toDouble())
        return getFormat(units).format(toDisplayValue(value)!! + delta)
    }

    fun getCurrentUnitLabelRes(): Int {
        return getUnitLabelRes(units)
    }

}

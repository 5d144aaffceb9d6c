/*
 * Defines the glucose units as a parcelable enum, each with a stored integer code and a factor
 * relative to mg/dL. convert rescales a value from another unit into this one, and the label
 * methods turn a unit into display strings. Parcelling writes the constant's name, and CREATOR
 * reads it back by name.
 */
package com.renlalio.trident.app.carbs.units

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.freestylelibre3.app.gb.R
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

enum class GlucoseUnit : Parcelable {

    /**
     * The representation of milligrams per decilitre of blood glucose.
     */
    MG_PER_DECILITER(0, 1.0),

    /**
     * The approximate and exact mmol units share the factor 18.0, so converting between them
     * leaves values unchanged apart from rounding.
     */
    MMOL_PER_LITER_APPROXIMATE(1, 18.0),
    MMOL_PER_LITER(2, 18.0),;

    val serializedValue: Int
    val conversionFactor: Double

    constructor(serializedValue: Int, conversionFactor: Double) {
        this.serializedValue = serializedValue
        this.conversionFactor = conversionFactor
    }

    fun convert(value: Number?, sourceUnits: GlucoseUnit): Double {
        // A null value converts to 0.0 rather than failing.
        if(value == null) return 0.0

        val valueBigDecimal: BigDecimal = BigDecimal.valueOf(value.toDouble())

        val toConversionFactor: BigDecimal = BigDecimal.valueOf(sourceUnits.conversionFactor)
        val fromConversionFactor: BigDecimal = BigDecimal.valueOf(this.conversionFactor)

        // The factor ratio is source over target. Dividing 1 by 18 never terminates, so DECIMAL64
        // caps the result at 16 significant digits; without it, divide would throw
        // ArithmeticException.
        val convertedValue = valueBigDecimal.multiply(toConversionFactor.divide(fromConversionFactor, MathContext.DECIMAL64))

        // Example: MMOL_PER_LITER.convert(100, MG_PER_DECILITER) computes 100 ×
        // 0.05555555555555556 = 5.555…, which rounds to 5.6. MG_PER_DECILITER.convert(5.5,
        // MMOL_PER_LITER) gives 99.0.
        return convertedValue.setScale(1, RoundingMode.HALF_DOWN).toDouble()
    }

    /**
     * Only MG_PER_DECILITER gets the mg/dL string; both mmol units get the mmol string.
     */
    fun getLabel(context: Context): String {
        return if(this == MG_PER_DECILITER) {
            context.resources.getString(R.string.mgdl)
        } else {
            context.resources.getString(R.string.mmol)
        }
    }

    fun getShortLabel(context: Context): String {
        return if(this == MG_PER_DECILITER) {
            context.resources.getString(R.string.mgdl)
        } else {
            context.resources.getString(R.string.mmol)
        }
    }

    val labelResId: Int
        get() {
            return if (this == MG_PER_DECILITER) R.string.mgdl else R.string.mmol
        }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.name)
    }

    companion object {
        /**
         * Codes 0 and 1 match directly; any other code, including unknown ones, falls back to
         * MMOL_PER_LITER.
         */
        fun fromSerializedValue(mgdl: Int): GlucoseUnit {
            return when(mgdl) {
                MG_PER_DECILITER.serializedValue -> MG_PER_DECILITER
                MMOL_PER_LITER_APPROXIMATE.serializedValue -> MMOL_PER_LITER_APPROXIMATE
                else -> MMOL_PER_LITER
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<GlucoseUnit?> = object : Parcelable.Creator<GlucoseUnit?> {
            override fun createFromParcel(parcel: Parcel): GlucoseUnit {
                // The name must match a constant exactly; a null string fails at !!.
                return valueOf(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<GlucoseUnit?> {
                return arrayOfNulls(size)
            }
        }
    }
}

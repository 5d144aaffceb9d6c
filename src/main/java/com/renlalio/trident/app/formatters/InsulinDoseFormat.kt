/*
 * Formats an insulin dose as localized plural text. The plural form is chosen from a rounded
 * count, and the number is shown with at most one decimal.
 */
package com.renlalio.trident.app.formatters

import android.content.Context
import com.freestylelibre3.app.gb.R
import java.text.DecimalFormat
import kotlin.math.ceil
import kotlin.math.floor

class InsulinDoseFormat {

    companion object {
        fun formatDose(ctx: Context, dose: Double): String {
            val res = ctx.resources
            // Doses of 1 or more round up and smaller doses round down, so 1.2 picks the form for
            // 2 and 0.5 picks the form for 0.
            return res.getQuantityString(
                R.plurals.insulinUnits, if (dose >= 1) ceil(dose).toInt() else floor(dose).toInt(), formatNumber(dose)
            )
        }

        fun formatNumber(dose: Double): String {
            val numberFormat = DecimalFormat()
            numberFormat.maximumFractionDigits = 1
            numberFormat.minimumFractionDigits = 0
            return numberFormat.format(dose)
        }
    }
}

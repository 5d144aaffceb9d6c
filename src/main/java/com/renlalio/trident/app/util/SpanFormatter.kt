/*
 * Display helpers that map a glucose trend to an arrow character, map an Anchor to an ImageView
 * scale type, and color parenthesized runs of text. colorParenthesized passes the text through
 * colorBetween twice, first for ASCII parentheses and then for full-width ones, and the second
 * pass copies the spans made by the first.
 */
package com.renlalio.trident.app.util

import android.text.Spanned
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import com.renlalio.trident.app.alarms.GlucoseTrend

object SpanFormatter {

    fun arrowSymbol(arrow: GlucoseTrend): String = when (arrow) {
        GlucoseTrend.RISING_QUICKLY -> "↑"
        GlucoseTrend.RISING -> "↗"
        GlucoseTrend.STABLE -> "→"
        GlucoseTrend.FALLING -> "↘"
        GlucoseTrend.FALLING_QUICKLY -> "↓"
        // NOT_DETERMINED yields an empty string, so no arrow is shown.
        GlucoseTrend.NOT_DETERMINED -> ""
    }

    /**
     * For "5.2 (mmol/L)" the span covers "(mmol/L)", both parentheses included.
     */
    fun colorParenthesized(s: String?, color: Int): SpannableString {
        val halfWidth = colorBetween(SpannableString(s), color, '('.toInt(), ')'.toInt())
        return colorBetween(halfWidth, color, '（'.toInt(), '）'.toInt())
    }

    fun applyScaleAlignment(imageView: ImageView, scaleAlignment: Anchor) {
        imageView.scaleType = when (scaleAlignment) {
            Anchor.Start -> ImageView.ScaleType.FIT_START
            Anchor.Center -> ImageView.ScaleType.FIT_CENTER
            Anchor.End -> ImageView.ScaleType.FIT_END
        }
    }

    // Colors each run from an opening char through the next closing char.
    private fun colorBetween(string: SpannableString, color: Int,
            open: Int, close: Int): SpannableString {
        val plainText = string.toString()
        val to = SpannableString(string)

        var from = 0
        do {
            val start = plainText.indexOf(open.toChar(), from)
            if (start >= 0) {
                val startSpan = ForegroundColorSpan(color)
                // The closing search starts at the opening char, so nesting is not matched:
                // "(a(b)c)" colors only "(a(b)"; an opening char with no closing char after it
                // stops the scan and stays uncolored.
                val end = plainText.indexOf(close.toChar(), start)
                if (end < 0) break
                from = end + 1
                // INCLUSIVE_INCLUSIVE lets text inserted at either edge of the run take the color
                // too.
                to.setSpan(startSpan, start, from, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            }
        } while (start >= 0)

        return to
    }

}

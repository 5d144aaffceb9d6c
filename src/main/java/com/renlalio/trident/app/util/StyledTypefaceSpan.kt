/*
 * Span that sets a given typeface for both drawing and measuring, and fakes bold or italic when
 * the paint's previous style had them but the new typeface lacks them.
 */
package com.renlalio.trident.app.util

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class StyledTypefaceSpan(
    family: String,
    private val newType: Typeface
) : TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) {
        applyStyle(ds, newType)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyStyle(paint, newType)
    }

    private fun applyStyle(paint: Paint, typeface: Typeface) {
        val oldStyle = paint.typeface?.let {
            it.style
        } ?: 0
        // Example: old BOLD_ITALIC (3) and new BOLD (1) give 3 and not 1 = 2, ITALIC, so only the
        // skew is faked.
        val fakeStyle = oldStyle and typeface.style.inv()
        if (fakeStyle and Typeface.BOLD !== 0) {
            paint.isFakeBoldText = true
        }
        if (fakeStyle and Typeface.ITALIC !== 0) {
            paint.textSkewX = -0.25f
        }
        paint.typeface = typeface
    }
}

/*
 * Lets a button's size come from PercentageScaler instead of the normal measuring. The scaler is
 * set up in the constructor: init(context) for code-built buttons, and initAttributes for
 * XML-built ones. When it is enabled, onMeasure takes the scaled width and height and then applies
 * text size and padding.
 */
package com.renlalio.trident.app.ui.widgets.abbott

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * Button whose measured size can be scaled through [PercentageScaler].
 */

class AbbottButtonView : AppCompatButton {

    /**
     * One scaler per button, holding the settings read at construction.
     */
    private val abbottPercentage = PercentageScaler()

    /**
     * Built from code, so there are no XML attributes to read.
     */
    constructor(context: Context) : super(context) {
        abbottPercentage.init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        abbottPercentage.initAttributes(context, attrs, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        abbottPercentage.initAttributes(context, attrs, this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // When scaling is off, the superclass measures as usual.
        if (abbottPercentage.isPercentageEnabled()) {
            setMeasuredDimension(
                abbottPercentage.measureWidth(widthMeasureSpec),
                abbottPercentage.measureHeight(heightMeasureSpec)
            )
            // Text size and padding are applied after the size is set, on every scaled measure
            // pass.
            abbottPercentage.applyTextSize(this)
            abbottPercentage.applyPadding(this)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}

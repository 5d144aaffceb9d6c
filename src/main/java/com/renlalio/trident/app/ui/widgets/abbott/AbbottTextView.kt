/*
 * Lets a text view take its measured size from PercentageScaler, then apply the scaler's text size
 * and padding. The constructor chosen decides how the scaler starts: init(context) for views built
 * in code, and initAttributes with the XML attributes and the view itself otherwise. onMeasure
 * checks isPercentageEnabled on each pass.
 */
package com.renlalio.trident.app.ui.widgets.abbott

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class AbbottTextView : AppCompatTextView {

    /**
     * Scaler state created with the view and used for all of its measuring.
     */
    private val abbottPercentage = PercentageScaler()

    /**
     * There are no attributes here, so only the context is given.
     */
    constructor(context: Context) : super(context) {
        abbottPercentage.init(context)
    }

    /**
     * The view is passed along with the attributes, so the scaler can read from it or adjust it
     * during setup.
     */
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

    // Uses the scaled size when percentage scaling is enabled, else the normal measuring.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (abbottPercentage.isPercentageEnabled()) {
            setMeasuredDimension(
                abbottPercentage.measureWidth(widthMeasureSpec),
                abbottPercentage.measureHeight(heightMeasureSpec)
            )
            // Text size is set after the scaled dimensions, on each scaled measure pass.
            abbottPercentage.applyTextSize(this)
            abbottPercentage.applyPadding(this)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}

package com.renlalio.trident.app.ui.widgets

import android.content.Context
import android.util.AttributeSet

/**
 * Number picker that stops at its first and last values instead of wrapping round. NumberPicker
 * turns wrapping back on when its range changes, so it is switched off again after each change.
 */
class NonWrappingNumberPicker : BetterNumberPicker {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        wrapSelectorWheel = false
    }

    override fun setMinValue(minValue: Int) {
        super.setMinValue(minValue)
        wrapSelectorWheel = false
    }

    override fun setMaxValue(maxValue: Int) {
        super.setMaxValue(maxValue)
        wrapSelectorWheel = false
    }

    override fun setDisplayedValues(displayedValues: Array<out String>?) {
        super.setDisplayedValues(displayedValues)
        wrapSelectorWheel = false
    }
}

/*
 * Number picker that sizes the text of its EditText children from an integer resource as each
 * child is added. NumberPicker builds its input field through addView, so the size is applied
 * during construction with no extra call.
 */
package com.renlalio.trident.app.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import com.freestylelibre3.app.gb.R

open class BetterNumberPicker : NumberPicker {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    private fun applyTextSize(view: View) {
        if (view is EditText) {
            val textSize = resources.getInteger(R.integer.text_size_number_picker_dp)
            // setTextSize(float) reads the number in scaled-pixel units; children that are not
            // EditText keep their size.
            view.setTextSize(textSize.toFloat())
        }
    }

    /**
     * ViewGroup routes the shorter addView forms through the three-argument one, so applyTextSize
     * can run twice for one child and simply sets the same size again.
     */
    override fun addView(child: View) {
        super.addView(child)
        applyTextSize(child)
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        applyTextSize(child)
    }

    override fun addView(child: View, params: ViewGroup.LayoutParams) {
        super.addView(child, params)
        applyTextSize(child)
    }
}

/*
 * Draws a row of equal slots with small gaps between them and fills the leftmost ones with a
 * drawable. Each setter stores its value and asks for a redraw.
 */
package com.renlalio.trident.app.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

/**
 * A row of lightBarSize equal slots. The first lightCount slots, from the left, are drawn with the
 * light drawable; the rest show the view's background.
 */
class LightBarView : View {

    private var lightDrawable: Drawable? = null
    private var lightBarSize = 0
    private var lightCount = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setLightDrawable(drawable: Drawable?) {
        lightDrawable = drawable
        invalidate()
    }

    fun setLightBarSize(size: Int) {
        lightBarSize = size
        invalidate()
    }

    fun setLightCount(count: Int) {
        lightCount = count
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val drawable = lightDrawable ?: return
        if (lightBarSize <= 0) return
        val contentWidth = width - paddingLeft - paddingRight
        // The gap is one eighth of a slot's share of the width, by integer division: width 160 and
        // size 4 give 160/32 = 5. A single slot has no gap.
        val gap = if (lightBarSize > 1) contentWidth / (lightBarSize * 8) else 0
        // Slots share what the gaps leave: (160 - 3·5)/4 = 36.25, so the second slot starts at
        // round(41.25) = 41.
        val slotWidth = (contentWidth - gap * (lightBarSize - 1)).toFloat() / lightBarSize
        // Counts above the size are capped, and zero or negative counts draw nothing.
        for (i in 0 until minOf(lightCount, lightBarSize)) {
            val left = paddingLeft + Math.round(i * (slotWidth + gap))
            drawable.setBounds(left, paddingTop, left + Math.round(slotWidth), height - paddingBottom)
            drawable.draw(canvas)
        }
    }
}

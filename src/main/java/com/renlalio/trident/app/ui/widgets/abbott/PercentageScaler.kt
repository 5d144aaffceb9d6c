package com.renlalio.trident.app.ui.widgets.abbott

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView

/**
 * Sizes an Abbott view as percentages of the screen. The percentages come from the view's
 * attributes in the app namespace (widthPercent, heightPercent, textSizePercent, paddingPercent);
 * a view without them is not scaled and measures as usual.
 */
class PercentageScaler {

    private var screenWidth = 0
    private var screenHeight = 0
    private var widthPercent = 0f
    private var heightPercent = 0f
    private var textSizePercent = 0f
    private var paddingPercent = 0f

    fun init(context: Context) {
        val metrics = context.resources.displayMetrics
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
    }

    fun initAttributes(context: Context, attrs: AttributeSet, view: View) {
        init(context)
        widthPercent = attrs.getAttributeFloatValue(APP_NAMESPACE, "widthPercent", 0f)
        heightPercent = attrs.getAttributeFloatValue(APP_NAMESPACE, "heightPercent", 0f)
        textSizePercent = attrs.getAttributeFloatValue(APP_NAMESPACE, "textSizePercent", 0f)
        paddingPercent = attrs.getAttributeFloatValue(APP_NAMESPACE, "paddingPercent", 0f)
    }

    fun isPercentageEnabled(): Boolean = widthPercent > 0f || heightPercent > 0f

    /**
     * The width as its percentage of the screen width, or the spec's size when none is given.
     */
    fun measureWidth(widthMeasureSpec: Int): Int =
        if (widthPercent > 0f) (screenWidth * widthPercent / 100).toInt() else View.MeasureSpec.getSize(widthMeasureSpec)

    fun measureHeight(heightMeasureSpec: Int): Int =
        if (heightPercent > 0f) (screenHeight * heightPercent / 100).toInt() else View.MeasureSpec.getSize(heightMeasureSpec)

    /**
     * A text view gets a text size that is its percentage of the screen height.
     */
    fun applyTextSize(view: View) {
        if (view is TextView && textSizePercent > 0f) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight * textSizePercent / 100)
        }
    }

    /**
     * Every side gets a padding that is its percentage of the screen width.
     */
    fun applyPadding(view: View) {
        if (paddingPercent > 0f) {
            val padding = (screenWidth * paddingPercent / 100).toInt()
            view.setPadding(padding, padding, padding, padding)
        }
    }

    private companion object {
        const val APP_NAMESPACE = "http://schemas.android.com/apk/res-auto"
    }
}

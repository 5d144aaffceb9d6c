/*
 * Keeps a banner layout's look in step with one glucose range status.
 * setGlucoseLevelClassification stores the status, sets a plain background colour from
 * getBannerBackGroundColor, and then calls refreshDrawableState. That call makes the framework run
 * onCreateDrawableState, which adds one custom state attribute for the status so that state-aware
 * drawables can react to it. getContentDescription is overridden to report the background colour
 * as hex rather than the text stored by the setter.
 */
package com.renlalio.trident.app.ui.widgets.glucose

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.renlalio.trident.app.alarms.GlucoseRangeStatus
import com.freestylelibre3.app.gb.R

class GlucoseStateLayout : ConstraintLayout {

    private val TAG = GlucoseStateLayout::class.java.name

    /**
     * Drives both the background colour and the custom drawable state. It starts as INDETERMINATE,
     * so a layout that is never classified gets the not-available colour and the none state.
     */
    private var mGlucoseLevelClassification: GlucoseRangeStatus = GlucoseRangeStatus.INDETERMINATE

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    }


    /**
     * Returns a colour resource id, not a resolved colour, so the caller passes it through
     * Context.getColor. Statuses share colours in pairs: below-range and low use the low colour,
     * the two borderline statuses use warn, good and masked mode use ok, and high and above-range
     * use high. NOTE and INDETERMINATE both use na. Because the when is the return expression it
     * must cover every enum constant, so a new status will not compile until it gets a colour
     * here.
     */
    @ColorRes
    fun getBannerBackGroundColor(): Int {
        return when (mGlucoseLevelClassification) {
            GlucoseRangeStatus.GLUCOSE_BELOW_RANGE, GlucoseRangeStatus.GLUCOSE_LOW -> {
                R.color.theme_glucose_low
            }
            GlucoseRangeStatus.GLUCOSE_BORDERLINE_LOW, GlucoseRangeStatus.GLUCOSE_BORDERLINE_HIGH -> {
                R.color.theme_glucose_warn
            }
            GlucoseRangeStatus.GLUCOSE_GOOD, GlucoseRangeStatus.GLUCOSE_MASKED_MODE -> {
                R.color.theme_glucose_ok
            }
            GlucoseRangeStatus.GLUCOSE_HIGH, GlucoseRangeStatus.GLUCOSE_ABOVE_RANGE -> {
                R.color.theme_glucose_high
            }
            GlucoseRangeStatus.GLUCOSE_SIGNAL_SENSOR -> {
                R.color.theme_glucose_signal_sensor
            }
            GlucoseRangeStatus.NOTE -> {
                R.color.theme_glucose_na
            }
            GlucoseRangeStatus.INDETERMINATE -> {
                R.color.theme_glucose_na
            }
        }
    }

    // Reports the current background color as a hex string
    @SuppressLint("GetContentDescriptionOverride")
    override fun getContentDescription(): CharSequence {
        // Stays 0 unless the background is a StateListDrawable whose current item is a
        // ColorDrawable. Any other background, or no background, yields "#0".
        var color = 0
        if (background is StateListDrawable) {
            val stateListDrawable = background as StateListDrawable
            if (stateListDrawable.current is ColorDrawable) {
                val colorDrawable = stateListDrawable.current as ColorDrawable
                color = colorDrawable.color
            }
        }
        // Integer.toHexString prints the ARGB int unsigned, lowercase and without padding. For
        // example, 0xFF00FF00 gives "#ff00ff00" and 0x000000FF gives "#ff".
        return String.format("#%s", Integer.toHexString(color))
    }

    /**
     * Reached through refreshDrawableState. Seven extra slots are requested but only one attribute
     * is merged. mergeDrawableStates writes into the spare space at the end of the array, so the
     * extra count must be at least the length of the merged array.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val drawableState =
                super.onCreateDrawableState(
                        extraSpace + 7
                )
        // The cast to a nullable type lets the null branch cover the field being read before its
        // initializer has run, for example if the superclass constructor asks for drawable state.
        // On the JVM, a non-null Kotlin property holds null at that point. Each status merges its
        // own one-element array.
        when (mGlucoseLevelClassification as GlucoseRangeStatus?) {
            GlucoseRangeStatus.GLUCOSE_BELOW_RANGE -> {
                mergeDrawableStates(drawableState, STATE_GLUCOSE_BELOW_TARGET)
            }
            GlucoseRangeStatus.GLUCOSE_LOW -> {
                mergeDrawableStates(drawableState, STATE_GLUCOSE_LOW)
            }
            GlucoseRangeStatus.GLUCOSE_BORDERLINE_LOW -> {
                mergeDrawableStates(drawableState, STATE_GLUCOSE_WARN_LOW)
            }
            GlucoseRangeStatus.GLUCOSE_GOOD -> {
                mergeDrawableStates(drawableState, STATE_GLUCOSE_OK)
            }
            GlucoseRangeStatus.GLUCOSE_BORDERLINE_HIGH -> {
                mergeDrawableStates(drawableState, STATE_GLUCOSE_WARN_HIGH)
            }
            GlucoseRangeStatus.GLUCOSE_HIGH -> {
                mergeDrawableStates(drawableState, STATE_GLUCOSE_HIGH)
            }
            GlucoseRangeStatus.GLUCOSE_ABOVE_RANGE -> {
                mergeDrawableStates(drawableState, STATE_GLUCOSE_ABOVE_TARGET)
            }
            GlucoseRangeStatus.GLUCOSE_SIGNAL_SENSOR -> {
                mergeDrawableStates(drawableState, STATE_GLUCOSE_SIGNAL_SENSOR)
            }
            GlucoseRangeStatus.GLUCOSE_MASKED_MODE -> {
                mergeDrawableStates(drawableState, STATE_GLUCOSE_MASKED_MODE)
            }
            GlucoseRangeStatus.NOTE -> {
                mergeDrawableStates(drawableState, STATE_NOTE)
            }
            null, GlucoseRangeStatus.INDETERMINATE -> {
                mergeDrawableStates(drawableState, STATE_GLUCOSE_INDETERMINATE)
            }
        }
        return drawableState
    }

    /**
     * Order matters here. The field is set first because getBannerBackGroundColor reads it. The
     * background is then replaced with a plain colour, and refreshDrawableState runs last so that
     * onCreateDrawableState sees the new status. The description text set here is not what
     * getContentDescription returns, because that override ignores it.
     */
    fun setGlucoseLevelClassification(glucoseLevelClassification: GlucoseRangeStatus) {
        "setGlucoseLevelClassification ${glucoseLevelClassification.name}"
        mGlucoseLevelClassification = glucoseLevelClassification
        contentDescription = "GLUCOSE LEVEL CLASSIFICATION ${glucoseLevelClassification.name}"
        setBackgroundColor(context.getColor(getBannerBackGroundColor()))
        refreshDrawableState()
    }

    /**
     * Each array holds a single custom state attribute and is passed to mergeDrawableStates.
     * Statuses that share a colour in getBannerBackGroundColor still get distinct attributes here.
     */
    companion object {

        private val STATE_GLUCOSE_INDETERMINATE = intArrayOf(R.attr.state_glucose_none)

        private val STATE_GLUCOSE_BELOW_TARGET = intArrayOf(R.attr.state_glucose_below_target)
        private val STATE_GLUCOSE_LOW = intArrayOf(R.attr.state_glucose_low)
        private val STATE_GLUCOSE_WARN_LOW = intArrayOf(R.attr.state_glucose_danger_low)
        private val STATE_GLUCOSE_OK = intArrayOf(R.attr.state_glucose_normal)
        private val STATE_GLUCOSE_WARN_HIGH = intArrayOf(R.attr.state_glucose_danger_high)
        private val STATE_GLUCOSE_HIGH = intArrayOf(R.attr.state_glucose_high)
        private val STATE_GLUCOSE_ABOVE_TARGET = intArrayOf(R.attr.state_glucose_above_target)

        private val STATE_GLUCOSE_SIGNAL_SENSOR = intArrayOf(R.attr.state_glucose_signal_sensor)

        private val STATE_GLUCOSE_MASKED_MODE = intArrayOf(R.attr.state_glucose_masked_mode)

        private val STATE_NOTE = intArrayOf(R.attr.state_note)
    }
}

/*
 * Displays one glucose reading as a value, an optional unit label and an optional trend arrow,
 * inside a layout inflated from a resource chosen by a styled attribute.
 * setGlucoseLevelClassification copies what to show from a BannerViewModel into private strings
 * and flags, resolves the arrow drawable, and then calls refreshDrawableState.
 * refreshDrawableState writes those fields onto the child views. Data flows one way, from view
 * model to fields to child views, so calling refreshDrawableState alone only re-applies the last
 * stored values. The inflated layout id also decides whether the small or the large arrow icon is
 * used.
 */
package com.renlalio.trident.app.ui.widgets

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.renlalio.trident.app.alarms.GlucoseRangeStatus
import com.renlalio.trident.app.alarms.GlucoseTrend
import com.renlalio.trident.app.alarm.BannerViewModel
import com.freestylelibre3.app.gb.R

class LogbookItemView : LinearLayout {

    /**
     * Last view model passed to setGlucoseLevelClassification.
     */
    private var scanBannerViewModel: BannerViewModel? = null
    private var glucoseValue: Int = -1
    private var glucoseLevelClassification: GlucoseRangeStatus = GlucoseRangeStatus.INDETERMINATE
    /**
     * Read by getTrendArrowContentDescription; set to a non-default value only for the layout
     * editor preview.
     */
    private var trendArrow: GlucoseTrend = GlucoseTrend.NOT_DETERMINED
    private var mReadingValueString: String = ""
    private var mReadingUnitString: String = ""
    /**
     * Drawable built by resolveTrendArrowDrawable; it may be null when the view model gives no
     * icon id.
     */
    private var mGlucoseTrendArrowDrawable: Drawable? = null
    private var mGlucoseTrendArrowVisible: Boolean = false
    private var mGlucoseUnitView: TextView? = null
    /**
     * Master flag: when false, refreshDrawableState hides the whole group, so the unit and arrow
     * flags have no visible effect.
     */
    private var mGlucoseValueViewVisible: Boolean = false
    private var mGlucoseUnitViewVisible: Boolean = false
    /**
     * Set before inflation and compared in isSmallLayout; any id other than glucose_trend_small
     * counts as the large layout.
     */
    private var layoutResId: Int = 0
    private var isNonActionable: Boolean = false
    /**
     * Passed to context.getColor, so it holds a colour resource id; it starts as R.color.black and
     * is replaced by the view model's textColor.
     */
    private var warningTextColor: Int = 0

    /**
     * The code-only constructor always inflates the small layout.
     */
    constructor(context: Context) : super(context) {
        layoutResId = R.layout.glucose_trend_small
        View.inflate(context, layoutResId, this)
        warningTextColor = R.color.black
    }
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Reads the layout resource from the LogbookItemView styleable, falling back to the small
        // layout when the attribute is absent.
        val styledAttributes: TypedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.LogbookItemView,
            defStyleAttr,
            0
        )
        layoutResId =
            styledAttributes.getResourceId(
                0,
                R.layout.glucose_trend_small
            )
        // The TypedArray is recycled as soon as the id is read and before inflating.
        styledAttributes.recycle()
        View.inflate(context, layoutResId, this)
        // The layout editor preview gets a sample reading of 101 with a rising trend.
        if (isInEditMode) {
            glucoseValue = 101
            trendArrow = GlucoseTrend.RISING
            isNonActionable = true
        }
        warningTextColor = R.color.black
    }

    // Picks the small or large arrow icon and tints it with the units text colour.
    private fun resolveTrendArrowDrawable(drawableIds: Pair<Int, Int>): Drawable? {
        val isSmallLayout: Boolean = isSmallLayout()
        val mGlucoseUnitView2 = findViewById<TextView>(R.id.units)
        // For a pair (small id, large id), the small layout takes the first id and every other
        // layout takes the second.
        val drawableId: Int =
            if (isSmallLayout) drawableIds.first.toInt() else drawableIds.second.toInt()
        // An id of 0 or below means no icon, so null is returned and the arrow view shows nothing.
        return if (drawableId > 0) {
            val drawable: Drawable = ContextCompat.getDrawable(context, drawableId)!!
            // Wrapping lets the tint be set through DrawableCompat on all supported platform
            // levels.
            val wrap: Drawable = DrawableCompat.wrap(drawable)
            // The colour is read when this runs, which in setGlucoseLevelClassification is before
            // refreshDrawableState applies the new text colour.
            DrawableCompat.setTint(wrap, mGlucoseUnitView2.currentTextColor)
            wrap
        } else {
            null
        }
    }

    private fun isSmallLayout(): Boolean {
        return layoutResId == R.layout.glucose_trend_small
    }

    /**
     * The framework also calls this when the view's drawable state changes, so every call
     * re-applies the stored fields after the superclass has done its work.
     */
    override fun refreshDrawableState() {
        super.refreshDrawableState()
        val imageView = findViewById<ImageView>(R.id.glucose_trend_large_trend_arrow)
        mGlucoseUnitView = findViewById(R.id.units)
        val mGlucoseValueView = findViewById<TextView>(R.id.glucoseValue)
        // The inflated layout must contain glucose_trend_small_layout as a ConstraintLayout, or
        // this cast fails.
        val viewById: ViewGroup = findViewById<View>(R.id.glucose_trend_small_layout) as ConstraintLayout
        // Hiding the group hides the value, unit and arrow together.
        if (!mGlucoseValueViewVisible) {
            viewById.visibility = View.GONE
        } else {
            viewById.visibility = View.VISIBLE
            val textView = mGlucoseValueView
            textView.setText(mReadingValueString)
            textView.setTextColor(context!!.getColor(warningTextColor))
            textView.setVisibility(View.VISIBLE)
            // The unit and arrow views are shown or hidden here according to their flags.
            if (mGlucoseUnitViewVisible) {
                // mGlucoseUnitView comes from findViewById and is nullable, so each use is
                // null-checked.
                val textView2 = mGlucoseUnitView
                if (textView2 != null) {
                    textView2.setText(mReadingUnitString)
                }
                val textView3 = mGlucoseUnitView
                if (textView3 != null) {
                    textView3.setTextColor(context!!.getColor(warningTextColor))
                }
                val textView4 = mGlucoseUnitView
                if (textView4 != null) {
                    textView4.setVisibility(View.VISIBLE)
                }
            } else {
                mGlucoseUnitView?.setVisibility(View.GONE)
            }
            if (mGlucoseTrendArrowVisible) {
                // The drawable may be null, which leaves a visible but empty image.
                imageView.setImageDrawable(mGlucoseTrendArrowDrawable)
                // The colour filter gives the arrow the same colour as the text, on top of any
                // tint set when the drawable was resolved.
                imageView.setColorFilter(context!!.getColor(warningTextColor))
                // Measured in pixels, not dp.
                imageView.setMinimumHeight(20)
                imageView.setVisibility(View.VISIBLE)
            } else {
                imageView.setVisibility(View.GONE)
            }
        }
    }

    /**
     * The when covers every GlucoseTrend constant, so adding a constant requires a new branch
     * here.
     */
    private fun getTrendArrowContentDescription(): String {
        return when (trendArrow) {
            GlucoseTrend.RISING_QUICKLY -> "Rising Quickly"
            GlucoseTrend.RISING -> "Rising"
            GlucoseTrend.NOT_DETERMINED -> "Not Determined"
            GlucoseTrend.FALLING_QUICKLY -> "Falling Quickly"
            GlucoseTrend.FALLING -> "Falling"
            GlucoseTrend.STABLE -> "Stable"
        }
    }

    /**
     * This is the single entry point for new data, and it ends by pushing the data to the views.
     */
    fun setGlucoseLevelClassification(scanBannerViewModel: BannerViewModel) {
        this.scanBannerViewModel = scanBannerViewModel
        glucoseLevelClassification = scanBannerViewModel.glucoseClassification
        // Reset first, so a model without a visible reading hides everything; the unit and arrow
        // flags keep their old values but stay hidden.
        mGlucoseValueViewVisible = false
        warningTextColor = scanBannerViewModel.textColor
        if (scanBannerViewModel.isReadingStringVisible) {
            mGlucoseValueViewVisible = true
            mReadingValueString = scanBannerViewModel.resultText
            // The unit label is shown only when isReadingMasked is true.
            if (scanBannerViewModel.isReadingMasked) {
                mGlucoseUnitViewVisible = true
                val readingUnit = scanBannerViewModel.glucoseUnitLabel
                // A null unit label becomes an empty string.
                mReadingUnitString = readingUnit ?: ""
            } else {
                mGlucoseUnitViewVisible = false
            }
            // The arrow is shown only when isReadingMaskedWithValue is true, and its drawable is
            // resolved for the current layout size.
            if (scanBannerViewModel.isReadingMaskedWithValue) {
                mGlucoseTrendArrowVisible = true
                mGlucoseTrendArrowDrawable =
                    resolveTrendArrowDrawable(scanBannerViewModel.trendIcons)
            } else {
                mGlucoseTrendArrowVisible = false
            }
        }
        refreshDrawableState()
    }

}

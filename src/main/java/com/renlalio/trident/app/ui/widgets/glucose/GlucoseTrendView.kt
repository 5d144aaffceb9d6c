/*
 * Shows a glucose reading, with its unit, trend arrow and a non-actionable icon, inside an
 * inflated child layout, or shows a "no reading" image instead. setGlucoseLevelClassification
 * copies what it needs from a BannerViewModel into fields and then calls refreshDrawableState. The
 * refreshDrawableState override looks up the child views again and applies those fields to them.
 * Because the framework can also call refreshDrawableState on any state change, the fields act as
 * the single source the children are rebuilt from each time. The choice between small and large
 * layouts, made once in a constructor, decides icon sizes and whether the decimal fraction is
 * shrunk.
 */
package com.renlalio.trident.app.ui.widgets.glucose

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.text.HtmlCompat
import com.renlalio.trident.app.alarm.BannerViewModel
import com.renlalio.trident.app.alarms.GlucoseRangeStatus
import com.renlalio.trident.app.alarms.GlucoseTrend
import com.renlalio.trident.app.views.charts.roundToDecimals
import com.freestylelibre3.app.gb.R
import java.text.DecimalFormatSymbols

class GlucoseTrendView : LinearLayout {
    /**
     * Stays -1 until a reading arrives. After that it holds the reading with the fraction removed
     * by toInt.
     */
    private var glucoseValue: Int = -1
    private var glucoseLevelClassification: GlucoseRangeStatus = GlucoseRangeStatus.INDETERMINATE
    private var trendArrow: GlucoseTrend = GlucoseTrend.NOT_DETERMINED
    private var accessibilityString = ""
    /**
     * Set only in a constructor. isSmallLayout compares against it.
     */
    private var layoutResId: Int = 0
    private var mReadingValueString: String = ""
    private var mReadingUnitString: String = ""
    private var mGlucoseUnitViewVisible: Boolean = false
    private var mGlucoseTrendArrowDrawable: Drawable? = null
    private var mGlucoseTrendArrowVisible: Boolean = false
    private var mScanResultNoReadingVisible: Boolean = false
    private var mGlucoseUnitView: TextView? = null
    private var scanBannerViewModel: BannerViewModel? = null
    private var scanValue: CharSequence = ""
    private var isNonActionableIconVisible: Boolean = false
    /**
     * A colour resource id, not a colour. It is resolved with context.getColor on each refresh and
     * is black until a view model supplies textColor.
     */
    @ColorRes
    private var warningTextColor: Int = 0

    /**
     * The code-only constructor always inflates the large layout.
     */
    constructor(context: Context) : super(context) {
        layoutResId = R.layout.glucose_trend_large
        inflate(context, layoutResId, this)
        warningTextColor = R.color.black
    }
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        // Reads the layout id from index 0 of the GlucoseTrendView styleable and falls back to the
        // large layout. The TypedArray is recycled before inflating.
        val a = context.obtainStyledAttributes(attrs, R.styleable.GlucoseTrendView, defStyleAttr, 0)
        layoutResId = a.getResourceId(
            0,
            R.layout.glucose_trend_large
        )
        a.recycle()
        inflate(context, layoutResId, this)

        // Sample values for the layout editor only. Nothing here refreshes the children, so these
        // values only matter once refreshDrawableState runs.
        if (isInEditMode) {
            glucoseValue = 101
            trendArrow = GlucoseTrend.RISING
            isNonActionableIconVisible = true
        }
        warningTextColor = R.color.black
    }

    /**
     * Returns the text and also stores it in scanValue. The small layout gets the raw string.
     */
    private fun buildReadingValueText(): CharSequence {
        val readingString = mReadingValueString

        // format the scan value with the small fraction,
        // only in the large layout.
        scanValue = readingString
        // Splits at the locale's decimal separator and wraps the separator and the digits after it
        // in a small span. For example, "5.6" becomes "5" plus a smaller ".6". A string without
        // the separator, such as "101", passes through unchanged.
        if (!isSmallLayout()) {
            val separatorIndex = readingString.indexOf(DecimalFormatSymbols.getInstance().decimalSeparator)
            if (separatorIndex >= 0) {
                val wholeNumber = readingString.substring(0, separatorIndex)
                val fraction = readingString.substring(separatorIndex)
                scanValue = HtmlCompat.fromHtml(
                    String.format("%s<small>%s</small>", wholeNumber, fraction),
                    HtmlCompat.FROM_HTML_MODE_COMPACT
                )
            }
        }
        return scanValue
    }

    /**
     * The pair holds the small-layout icon first and the large-layout icon second. An id of 0 or
     * below means no arrow and returns null. The drawable is tinted with the units text colour.
     * refreshDrawableState later applies a colour filter in warningTextColor on the ImageView.
     */
    private fun resolveTrendArrowDrawable(iconIds: Pair<Int, Int>): Drawable? {
        val isSmall = isSmallLayout()
        val unitTextView = findViewById<TextView>(R.id.units)

        val iconResId = if (isSmall) iconIds.first else iconIds.second
        return if (iconResId > 0) {
            // The !! throws if the id resolves to no drawable.
            val arrowIcon = ContextCompat.getDrawable(context, iconResId)!!
            val wrapped = DrawableCompat.wrap(arrowIcon)
            DrawableCompat.setTint(wrapped, unitTextView.currentTextColor)
            wrapped
        } else null
    }

    private fun isSmallLayout() = layoutResId == R.layout.glucose_trend_small

    /**
     * Every child looked up with a non-null type must exist in both layouts. Only the
     * non-actionable icon is looked up as optional.
     */
    override fun refreshDrawableState() {
        super.refreshDrawableState()
        val glucoseTrendLargeTrendArrow: ImageView =
            findViewById(R.id.glucose_trend_large_trend_arrow)
        mGlucoseUnitView = findViewById(R.id.units)
        val glucoseValue: TextView = findViewById(R.id.glucoseValue)
        val valueImage = findViewById<ImageView>(R.id.valueImage)
        val unitImage = findViewById<ImageView>(R.id.unitsImage)
        val scanResultNoReading: ImageView = findViewById(R.id.scan_result_no_reading)
        val nonActionableIcon: ImageView? = findViewById(R.id.nonactionable_icon)
        val glucoseViewContainer = findViewById<ConstraintLayout>(R.id.glucose_trend_large_value_constraint_layout)

        // With no reading, only visibilities change: the value is hidden and the arrow and unit
        // are made invisible. The text and content descriptions from the last reading stay on the
        // hidden views.
        if (mScanResultNoReadingVisible) {
            nonActionableIcon?.visibility = GONE
            glucoseValue.visibility = GONE
            glucoseTrendLargeTrendArrow.visibility = INVISIBLE
            mGlucoseUnitView?.visibility = INVISIBLE
            scanResultNoReading.visibility = VISIBLE
        } else {
            scanResultNoReading.visibility = GONE
            // The value, unit and arrow share warningTextColor, and the value, images, container,
            // arrow and icon all get the same accessibility string.
            glucoseValue.text = buildReadingValueText()
            glucoseValue.setTextColor(context.getColor(warningTextColor))
            glucoseValue.visibility = VISIBLE
            valueImage.contentDescription = accessibilityString
            unitImage.contentDescription = accessibilityString
            glucoseViewContainer.contentDescription = accessibilityString
            glucoseValue.contentDescription = accessibilityString
            if (mGlucoseUnitViewVisible) {
                mGlucoseUnitView?.setText(mReadingUnitString)
                mGlucoseUnitView?.setTextColor(context.getColor(warningTextColor))
                mGlucoseUnitView?.visibility = VISIBLE
            } else {
                mGlucoseUnitView?.visibility = GONE
            }

            if (mGlucoseTrendArrowVisible) {
                glucoseTrendLargeTrendArrow.setImageDrawable(mGlucoseTrendArrowDrawable)
                glucoseTrendLargeTrendArrow.setColorFilter(context.getColor(warningTextColor))
                glucoseTrendLargeTrendArrow.contentDescription = accessibilityString
                glucoseTrendLargeTrendArrow.visibility = VISIBLE
            } else {
                glucoseTrendLargeTrendArrow.visibility = GONE
            }

            if (isNonActionableIconVisible) {
                nonActionableIcon?.contentDescription = accessibilityString
                nonActionableIcon?.visibility = VISIBLE
            } else {
                nonActionableIcon?.visibility = GONE
            }
        }
    }

    /**
     * Copies everything from the view model first and then refreshes once, so the children never
     * see a half-updated set of fields.
     */
    fun setGlucoseLevelClassification(scanBannerViewModel: BannerViewModel) {
        this.scanBannerViewModel = scanBannerViewModel
        glucoseLevelClassification = scanBannerViewModel.glucoseClassification
        warningTextColor = scanBannerViewModel.textColor
        isNonActionableIconVisible = scanBannerViewModel.shouldShowNonActionableIcon()
        if (scanBannerViewModel.isReadingStringVisible) {
            // glucose reading available. set fields.
            mScanResultNoReadingVisible = false
            mReadingValueString = scanBannerViewModel.resultText
            // toInt drops whatever fraction roundToDecimals leaves, so this field is a whole
            // number even when the displayed text has a decimal.
            this.glucoseValue = roundToDecimals(scanBannerViewModel.bannerReading.reading, 1).toInt()
            // The unit label shows only when isReadingMasked is true, and a null label becomes an
            // empty string.
            if (scanBannerViewModel.isReadingMasked) {
                mGlucoseUnitViewVisible = true
                mReadingUnitString = scanBannerViewModel.glucoseUnitLabel ?: ""
            } else {
                mGlucoseUnitViewVisible = false
            }
            // The arrow depends on a separate flag, isReadingMaskedWithValue. When the flag is
            // false, the previous drawable stays stored but is hidden.
            if (scanBannerViewModel.isReadingMaskedWithValue) {
                mGlucoseTrendArrowVisible = true
                mGlucoseTrendArrowDrawable = resolveTrendArrowDrawable(scanBannerViewModel.trendIcons)
            } else {
                mGlucoseTrendArrowVisible = false
            }
            accessibilityString = scanBannerViewModel.notificationText
        } else {
            // no reading available show no reading layout.
            mScanResultNoReadingVisible = true
        }
        refreshDrawableState()
    }
}

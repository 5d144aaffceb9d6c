/*
 * Lays its children out in a single vertical stack and does not use constraints to place them.
 * onMeasure first lets ConstraintLayout measure, then remeasures each child with its margins and
 * sets its own size to the widest child plus the summed heights, plus padding. onLayout then
 * places each child using those measured sizes, so the two methods must agree on margins.
 */
package com.renlalio.trident.app.ui.widgets.abbott

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Constraint layout that places its children one below the other, each at its left margin.
 */
class AbbottLayout : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * The l, t, r, b bounds and any constraints are ignored; only padding, the top, left and
     * bottom margins, and measured sizes set the positions.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val topPadding = paddingTop
        val leftPadding = paddingLeft
        if (childCount > 0) {
            var childTop = 0
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                // Every child must have MarginLayoutParams; ConstraintLayout's own params qualify.
                val params = child.layoutParams as ViewGroup.MarginLayoutParams
                child.layout(
                    params.leftMargin + leftPadding,
                    childTop + topPadding + params.topMargin,
                    child.measuredWidth + leftPadding + params.leftMargin,
                    child.measuredHeight + childTop + topPadding + params.topMargin
                )
                // For example, with top padding 8 and a first child of height 40 with margins 4
                // above and 6 below, that child spans 12 to 52, childTop becomes 50, and a second
                // child with top margin 2 starts at 60.
                childTop += child.measuredHeight + params.topMargin + params.bottomMargin
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The superclass result stands only when there are no children; otherwise it is replaced
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (childCount > 0) {
            var totalChildWidth = 0
            var totalChildHeight = 0
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                val params = child.layoutParams as ViewGroup.MarginLayoutParams
                // No space is counted as used, so each child may take the full spec, less padding
                // and margins.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
                // Children stack vertically, so the wanted width is that of the widest child.
                totalChildWidth = Math.max(
                    totalChildWidth,
                    child.measuredWidth + params.leftMargin + params.rightMargin
                )
                // Heights add up because the children sit one below the other.
                totalChildHeight += child.measuredHeight + params.topMargin + params.bottomMargin
            }
            val width = totalChildWidth + (paddingLeft + paddingRight)
            val height = totalChildHeight + (paddingTop + paddingBottom)
            // The content size never goes below the view's suggested minimum.
            val measuredWidth = Math.max(width, suggestedMinimumWidth)
            val measuredHeight = Math.max(height, suggestedMinimumHeight)
            // resolveSize uses the spec size for EXACTLY, caps the wanted size at the spec size
            // for AT_MOST, and keeps the wanted size for UNSPECIFIED; for example, a wanted height
            // of 300 under AT_MOST 200 becomes 200.
            setMeasuredDimension(
                View.resolveSize(measuredWidth, widthMeasureSpec),
                View.resolveSize(measuredHeight, heightMeasureSpec)
            )
        }
    }
}

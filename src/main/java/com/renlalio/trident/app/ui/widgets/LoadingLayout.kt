/*
 * Wraps chart content so that one setState call switches between the content, a centred spinner
 * and a centred tappable error message. Both indicators are the first two children, added at
 * construction, and any other child counts as content.
 */
package com.renlalio.trident.app.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.freestylelibre3.app.gb.R

/**
 * Frame around a chart's content. LOADING covers the content with a spinner, ERROR with a message
 * that runs the retry action when tapped, and NORMAL shows the content alone.
 */
class LoadingLayout : FrameLayout {

    enum class State { LOADING, ERROR, NORMAL }

    private var retryAction: Runnable? = null
    private val progressView = ProgressBar(context)
    private val errorView = TextView(context)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The property initializers above have already created both indicators. Children inflated from
     * XML are added later and keep their own visibility until setState runs again.
     */
    init {
        errorView.setText(R.string.errorMsgUnexpected)
        // Does nothing when no retry action is set.
        errorView.setOnClickListener { retryAction?.run() }
        addView(progressView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(errorView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setState(State.NORMAL)
    }

    fun setRetryAction(action: Runnable?) {
        retryAction = action
    }

    fun setState(state: State) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child !== progressView && child !== errorView) {
                // Content is made invisible, not gone, so it keeps its size while an indicator
                // covers it.
                child.visibility = if (state == State.NORMAL) View.VISIBLE else View.INVISIBLE
            }
        }
        progressView.visibility = if (state == State.LOADING) View.VISIBLE else View.GONE
        errorView.visibility = if (state == State.ERROR) View.VISIBLE else View.GONE
    }
}

package com.renlalio.trident.app.ui.widgets

import android.content.Context
import android.os.CountDownTimer
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.freestylelibre3.app.gb.R
import java.util.concurrent.TimeUnit

/**
 * TextView that provides the ability to update the displayed text with the remaining time on a countdown.
 */
class CountDownTextView : TextView {

    /**
     * -1 means no countdown. startTimer does nothing until a real finish time is set.
     */
    private var finishTime = FINISH_TIME_INVALID
    private var textFinished: String? = null
    private var textPrefix: String? = null
    private var textSuffix: String? = null
    private var formatter: TimeFormatter = ElapsedTimeFormatter()
    private var onFinishListener: OnFinishListener? = null
    private var countDownTimer: CountDownTimer? = null

    /**
     * Listener notified when the countdown has finished.
     */
    interface OnFinishListener {

        /**
         * Called once the countdown reaches zero.
         */
        fun onFinish2()
    }

    /**
     * Formats the remaining time of the countdown.
     */
    interface TimeFormatter {

        /**
         * @param secondsLeft
         * Seconds left of the countdown.
         * @return the formatted time
         */
        fun format(secondsLeft: Long): String
    }

    /**
     * Default implementation of [TimeFormatter].
     */
    private class ElapsedTimeFormatter : TimeFormatter {
        override fun format(secondsLeft: Long): String =
            DateUtils.formatElapsedTime(secondsLeft)
    }

    /**
     * Class parameterized constructor.
     *
     * @param context
     * The local Android context.
     * @param attrs
     * The attributes retrieved from the XML layout.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readStyleAttributes(context, attrs)
    }

    /**
     * Class parameterized constructor.
     *
     * @param context
     * The local Android context.
     * @param attrs
     * The attributes retrieved from the XML layout.
     * @param defStyle
     * The definition style of the TextView.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        readStyleAttributes(context, attrs)
    }

    /**
     * Post-Conditions: Unless in edit mode, the prefix, suffix and finished texts will be set from the given XML
     * attribute set.
     *
     * @param context
     * The local Android context.
     * @param attrs
     * The XML attribute set for this TextView.
     */
    private fun readStyleAttributes(context: Context, attrs: AttributeSet) {
        val styledAttributes =
            context.theme.obtainStyledAttributes(attrs, R.styleable.CountDownTextView, 0, 0)
        // In edit mode the attributes are skipped, so the texts stay null and only the formatted
        // time is shown.
        if (!isInEditMode) {
            textPrefix = styledAttributes.getString(R.styleable.CountDownTextView_text_prefix)
            textSuffix = styledAttributes.getString(R.styleable.CountDownTextView_text_suffix)
            textFinished = styledAttributes.getString(R.styleable.CountDownTextView_text_finished)
        }
        // The TypedArray must not be read after recycle.
        styledAttributes.recycle()
    }

    /**
     * Pre-Conditions: The finish time of the count down must be valid and no timer running.
     * Post-Conditions: The count down will be started
     */
    private fun startTimer() {
        if (finishTime == FINISH_TIME_INVALID) return
        // A running timer is kept, so repeated attach or visibility calls never stack timers. A
        // finished timer also stays assigned, so it only restarts after cancelTimer, which
        // setFinishTime, detach and hiding all call.
        if (countDownTimer != null) {
            return
        }

        val currentTime = System.currentTimeMillis()
        // finishTime is in epoch milliseconds. A finish ten minutes ahead gives 600000. A past
        // finish gives a value of zero or less, and the timer then finishes without ticking.
        val millisInFuture = finishTime - currentTime

        object : CountDownTimer(millisInFuture, 500) {
            override fun onTick(millisUntilFinished: Long) {
                // toSeconds truncates, so 1999 ms shows as 1 second. Ticks come every 500 ms.
                updateCountText(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))
            }

            override fun onFinish() {
                updateCountText(0)

                if (onFinishListener != null) {
                    onFinishListener?.onFinish2()
                }
            }
        }.also {
            countDownTimer = it.start()
        }
    }

    /**
     * Post-Conditions: The count down timer will be terminated.
     */
    private fun cancelTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * Post-Conditions: The countdown text will be set.
     *
     * @param secondsLeft
     * This is the time, in seconds, that will be displayed in the TextView.
     */
    private fun updateCountText(secondsLeft: Long) {
        // At zero with a finished text, only that text is shown, with no prefix or suffix.
        // Otherwise, prefix "in ", 75 s and suffix " left" give "in 01:15 left".
        if (secondsLeft == 0L && !TextUtils.isEmpty(textFinished)) {
            text = textFinished
        } else {
            var strBuilder = StringBuilder(formatter.format(secondsLeft))

            if (!TextUtils.isEmpty(textPrefix)) {
                strBuilder.insert(0, textPrefix)
            }
            if (!TextUtils.isEmpty(textSuffix)) {
                strBuilder.append(textSuffix)
            }
            text = strBuilder
        }
    }

    /**
     * Post-Conditions: The timer will be stopped, the finish time invalidated and the text cleared.
     */
    fun reset() {
        cancelTimer()
        finishTime = FINISH_TIME_INVALID
        text = null
    }

    /**
     * Post-Conditions: The timer will be restarted towards the given finish time.
     */
    fun setFinishTime(finishTimeValue: Long) {
        // The timer is cancelled before starting, so the new time takes effect even while a timer
        // is running.
        finishTime = finishTimeValue
        cancelTimer()
        startTimer()
    }

    /**
     * Post-Conditions: The count down timer will be started.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startTimer()
    }

    /**
     * Post-Conditions: The count down timer will be stopped.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelTimer()
    }

    /**
     * Saved state of the [CountDownTextView] holding its finish time.
     */
    class FinishTimeSavedState : BaseSavedState {

        /**
         * Remains 0 unless setFinishTime is called or the state is read from a parcel.
         */
        private var mFinishTime: Long = 0

        fun getFinishTime(): Long = mFinishTime

        fun setFinishTime(finishTime: Long) {
            mFinishTime = finishTime
        }

        constructor(superState: Parcelable) : super(superState)

        constructor(source: Parcel) : super(source) {
            mFinishTime = source.readLong()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The superclass fields are written first and the long after them. Any reader must
            // follow the same order.
            super.writeToParcel(dest, flags)
            dest.writeLong(mFinishTime)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<FinishTimeSavedState> {
                override fun createFromParcel(source: Parcel): FinishTimeSavedState = FinishTimeSavedState(source)

                override fun newArray(size: Int): Array<FinishTimeSavedState?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Post-Conditions: The finish time is restored from a [FinishTimeSavedState].
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        // States of other types go straight to the superclass.
        val textViewState = state as? FinishTimeSavedState ?: return super.onRestoreInstanceState(
            state
        )

        // Only the finish time is restored here. The countdown starts on the next attach or
        // visibility change.
        finishTime = textViewState.getFinishTime()
        // The wrapped state is passed on so TextView restores its own fields.
        super.onRestoreInstanceState(textViewState.superState)
    }

    /**
     * Post-Conditions: The finish time is stored in a [FinishTimeSavedState].
     */
    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        val ss = superState?.let { FinishTimeSavedState(it) }
        ss?.setFinishTime(finishTime)
        // Throws if the superclass returned no state.
        return ss!!
    }

    /**
     * Post-Conditions: The timer is stopped while hidden and started when visible.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Any state other than VISIBLE stops the timer. This is also called when an ancestor's
        // visibility changes.
        if (visibility == GONE || visibility == INVISIBLE) {
            cancelTimer()
        } else {
            startTimer()
        }
    }

    /**
     * Sets the formatter used for the remaining time.
     */
    fun setFormatter(formatter: TimeFormatter) {
        this.formatter = formatter
    }

    /**
     * Sets the listener notified when the countdown finishes.
     */
    fun setOnFinishListener(listener: OnFinishListener) {
        onFinishListener = listener
    }

    /**
     * Sets the text shown once the countdown reaches zero.
     */
    fun setTextFinished(text: String) {
        textFinished = text
    }

    /**
     * Sets the text shown before the remaining time.
     */
    fun setTextPrefix(prefix: String) {
        textPrefix = prefix
    }

    /**
     * Sets the text shown after the remaining time.
     */
    fun setTextSuffix(suffix: String) {
        textSuffix = suffix
    }

    companion object {
        private const val FINISH_TIME_INVALID = -1L
    }
}

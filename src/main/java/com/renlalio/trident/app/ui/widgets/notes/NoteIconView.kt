/*
 * Shows a note marker made of an icon and a number badge, both derived from five per-kind counts
 * (food, insulin, exercise, comment, alarm). Each setter changes one count and then calls
 * updateBadge. updateBadge folds the nonzero counts into a bit set to pick the drawable, and sums
 * the counts for the badge text. The same bit set, without the alarm bit, drives the text returned
 * by getContentDescription. The layout is inflated on the first updateBadge call, and later calls
 * reuse its children.
 */
package com.renlalio.trident.app.ui.widgets.notes

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.renlalio.trident.app.ui.widgets.abbott.AbbottImageView
import com.freestylelibre3.app.gb.R

import org.json.JSONException
import org.json.JSONObject

class NoteIconView : FrameLayout {
    /**
     * Non-null after the first updateBadge. Checking it keeps a second inflate from attaching
     * another copy of the layout to this view.
     */
    private var view: View? = null
    private var foodCount: Int = 0
    private var exerciseCount: Int = 0
    private var commentCount: Int = 0
    private var insulinCount: Int = 0
    /**
     * Unlike the other counts, alarmCount is replaced rather than added to. It affects only the
     * drawable and badge, not the content description.
     */
    private var alarmCount: Int = 0

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
    /**
     * This constructor draws the badge. In the layout editor the sample counts food 1,
     * insulin 2 and comment 3 give bits 8|4|1 = 13, which falls back to the note icon with badge
     * "6".
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (isInEditMode) {
            foodCount = 1
            insulinCount = 2
            commentCount = 3
        }
        // Only the constructors taking attrs reach this call. The single-argument constructor
        // inflates nothing until a setter runs.
        updateBadge(context)
        // FrameLayout skips its own onDraw by default; clearing the flag lets this view draw.
        setWillNotDraw(false)
    }

    private fun updateBadge(context: Context) {
        val noteDrawableRes: Int = getNoteDrawableRes()

        if (view == null) {
            view = inflate(context, R.layout.noteicon, this)
        }

        (findViewById<View>(R.id.imgBadgeIcon.toInt()) as AbbottImageView).setImageResource(noteDrawableRes)

        // The badge number is the sum of all five counts, e.g. food 2 and exercise 1 give 3.
        var i: Int = alarmCount + foodCount + insulinCount + exerciseCount + commentCount
        // The combined food/insulin icon already represents both entries
        if (noteDrawableRes == R.drawable.ic_food_insulin && i == 2) {
            // E.g. food 1 and insulin 1 give bits 8|4 = 12, which selects the combined icon, and a
            // total of 2 that is cut to 1, so no badge is shown.
            i = 1
        }
        // A badge appears only for totals above one; a total of zero or one hides it.
        if (i > 1) {
            findViewById<TextView>(R.id.txtViewBadge.toInt()).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.txtViewBadge.toInt()).setText(i.toString())
            return
        }
        findViewById<TextView>(R.id.txtViewBadge.toInt()).setVisibility(View.GONE)
    }

    private fun getIconDescription(): String {
        // Same bits as getNoteDrawableRes but without the alarm bit, so alarms never change the
        // description.
        val result =
            0 or (if ((foodCount > 0)) 8 else 0) or (if ((insulinCount > 0)) 4 else 0) or (if ((exerciseCount > 0)) 2 else 0) or (if ((commentCount > 0)) 1 else 0)
        // Any mix not matched below stays "Note Icon", e.g. food with exercise gives 8|2 = 10.
        var string = "Note Icon"
        if (result == 0) {
            string = "No Icon"
        } else if (result == RESULT_FOOD) {
            string = "Food Icon"
        } else if (result == RESULT_INSULIN) {
            string = "Insulin Icon"
        } else if (result == RESULT_FOOD_INSULIN) {
            string = "Food/Insulin Icon"
        } else if (result == RESULT_EXERCISE) {
            string = "Exercise Icon"
        } else {
            if (result == RESULT_NOTE) {
                string = "Note Icon"
            }
        }
        return string
    }

    private fun getNoteDrawableRes(): Int {
        val resultNote =
            0 or (if ((foodCount > 0)) 8 else 0) or (if ((insulinCount > 0)) 4 else 0) or (if ((exerciseCount > 0)) 2 else 0) or (if ((commentCount > 0)) 1 else 0) or (if ((alarmCount > 0)) 16 else 0)
        var i: Int = R.drawable.ic_note
        if (resultNote == RESULT_FOOD) {
            i = R.drawable.ic_food
        } else if (resultNote == RESULT_INSULIN) {
            i = R.drawable.ic_insulin
        } else if (resultNote == RESULT_FOOD_INSULIN) {
            i = R.drawable.ic_food_insulin
        } else if (resultNote == RESULT_EXERCISE) {
            i = R.drawable.ic_exercise
        } else if (resultNote == RESULT_ALARM) {
            i = R.drawable.ic_alarms
        }
        return i
    }

    /**
     * alarmCount is left as it is, and the badge keeps its old look until a setter next calls
     * updateBadge.
     */
    fun resetCounts() {
        foodCount = 0
        insulinCount = 0
        commentCount = 0
        exerciseCount = 0
    }

    @SuppressLint("GetContentDescriptionOverride")
    override fun getContentDescription(): CharSequence? {
        // Reports the counts as a JSON string rather than prose. If a put throws, the keys added
        // before it are still returned.
        val jSONObject = JSONObject()
        try {
            jSONObject.put("food count", foodCount)
            jSONObject.put("insulin count", insulinCount)
            jSONObject.put("exercise count", exerciseCount)
            jSONObject.put("comment count", commentCount)
            jSONObject.put("icon", getIconDescription())
        } catch (e: JSONException) {
        }
        return jSONObject.toString()
    }

    fun setAlarmCount(count: Int, context: Context) {
        alarmCount = count
        this.updateBadge(context)
    }

    fun setBadgeSizeFromParentHeight(parentHeight: Float) {
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the text is a quarter of the parent height in
        // pixels, e.g. 48 gives 12.
        findViewById<TextView>(R.id.txtViewBadge.toInt()).setTextSize(0, parentHeight / 4.0f)
    }

    fun setCommentCount(count: Int, context: Context) {
        // Adds to the current count rather than replacing it; only resetCounts brings it back to
        // zero.
        commentCount += count
        this.updateBadge(context)
    }

    fun setExerciseCount(count: Int, context: Context) {
        exerciseCount += count
        this.updateBadge(context)
    }

    fun setFoodCount(count: Int, context: Context) {
        foodCount += count
        this.updateBadge(context)
    }

    fun setInsulinCount(count: Int, context: Context) {
        insulinCount += count
        this.updateBadge(context)
    }

    companion object {
        /**
         * The bits built inline elsewhere in this class equal these MASK_ values. RESULT_ values
         * are whole bit sets matched exactly, so RESULT_NOTE 15 means food, insulin, exercise and
         * comment all present.
         */
        private const val MASK_ALARM: Int = 16
        private const val MASK_COMMENT: Int = 1
        private const val MASK_EXERCISE: Int = 2
        private const val MASK_FOOD: Int = 8
        private const val MASK_INSULIN: Int = 4
        private const val RESULT_ALARM: Int = 16
        private const val RESULT_EXERCISE: Int = 2
        private const val RESULT_FOOD: Int = 8
        private const val RESULT_FOOD_INSULIN: Int = 12
        private const val RESULT_INSULIN: Int = 4
        private const val RESULT_NOTE: Int = 15
    }
}

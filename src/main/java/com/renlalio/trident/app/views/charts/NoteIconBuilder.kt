package com.renlalio.trident.app.views.charts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.renlalio.trident.app.entities.NotesEntity
import com.freestylelibre3.app.gb.R

import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Utils

import java.util.SortedSet

/* Builds the icon of a note group, with the number of notes drawn on it when the group holds
    more than one note.
 */
class NoteIconBuilder(private val context: Context, notes: SortedSet<NotesEntity>) {
  private var mFoodCount: Int
  private var mCommentCount: Int
  private var mInsulinCount: Int

  private var mExerciseCount: Int
  private var mAlarmCount: Int
  private var mNoteCount = 0


  /**
   * Each note kind owns one bit, and the combined mask picks the icon.
   */
  private val MASK_FOOD = 1 shl 3
  private val MASK_INSULIN = 1 shl 2
  private val MASK_EXERCISE = 1 shl 1
  private val MASK_COMMENT = 1 shl 0
  private val MASK_ALARM = 1 shl 4

  /**
   * 0x0F means food, insulin, exercise and comment are all present; the alarm bit is not part of
   * it.
   */
  private val RESULT_NOTE = 0x0F
  private val RESULT_FOOD_INSULIN = MASK_FOOD or MASK_INSULIN
  private val RESULT_FOOD = MASK_FOOD
  private val RESULT_INSULIN = MASK_INSULIN
  private val RESULT_EXERCISE = MASK_EXERCISE
  private val RESULT_ALARM = MASK_ALARM

  init {
    mCommentCount = 0
    mExerciseCount = 0
    mFoodCount = 0
    mInsulinCount = 0
    mAlarmCount = 0

    countNotes(notes)
  }

  // Builds the icon resource key based on contents of the Note Group
  private val iconResource: Int
    get() {
      // Presence, not count, sets each bit. For example, two food notes and one insulin note give
      // 8 | 4 = 12, which is RESULT_FOOD_INSULIN.
      var result = ( if (mFoodCount > 0) MASK_FOOD else 0) or
          ( if (mInsulinCount > 0) MASK_INSULIN else 0) or
          ( if (mExerciseCount > 0) MASK_EXERCISE else 0) or
          ( if (mCommentCount > 0) MASK_COMMENT else 0) or
          ( if (mAlarmCount > 0) MASK_ALARM else 0)

      // look up the resource
      result = when (result) {
        0 -> // no notes: no icon resource
          0
        RESULT_FOOD ->
          R.drawable.ic_food
        RESULT_INSULIN ->
          R.drawable.ic_insulin
        RESULT_FOOD_INSULIN ->
          R.drawable.ic_food_insulin
        RESULT_EXERCISE ->
          R.drawable.ic_exercise
        RESULT_NOTE ->
          R.drawable.ic_note
        // Any mask not listed falls to ic_note. Examples are comment only (1) and alarm plus food
        // (0x18).
        RESULT_ALARM -> R.drawable.ic_alarms
        else ->
          // default
          R.drawable.ic_note
      }

      return result
    }


  private fun resetCounts() {
    mCommentCount = 0
    mExerciseCount = 0
    mInsulinCount = 0
    mFoodCount = 0
    mAlarmCount = 0
  }

  private fun countNotes(notes: SortedSet<NotesEntity>) {
    resetCounts()
    mNoteCount = notes.size
    for (note in notes) {
      mFoodCount += if (note.hasFood()) 1 else 0
      mInsulinCount += if (note.hasRapidInsulin()) 1 else 0
      // A note with both rapid and slow insulin adds 2 to mInsulinCount.
      mInsulinCount += if (note.hasSlowInsulin()) 1 else 0
      mExerciseCount += if (note.hasExercise()) 1 else 0
      mCommentCount += if (note.hasComment()) 1 else 0
      mAlarmCount += if (note.isAlarmNotesEntity()) 1 else 0
    }
  }


  /**
   * Returns null when the drawable lookup yields null; the count badge is drawn only when count is
   * above 1.
   */
  fun buildIcon(): Drawable? {
    val iconResource = iconResource
    val icon: Drawable = ContextCompat.getDrawable(context, iconResource) ?: return null
    // count is the number of notes in the group, whatever kinds each note holds.
    val count = mNoteCount
    val size = MPPointF.getInstance(24f, 36f)
    size.x = Utils.convertDpToPixel(size.x)
    size.y = Utils.convertDpToPixel(size.y)
    val width = size.x.toInt()
    val height = size.y.toInt()
    // The bitmap is width × width; height is used only for the badge geometry.
    val drawable: Bitmap =
      Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(drawable)

    // draw the icon
    icon.setBounds(0, 0, width, width)
    icon.draw(canvas)

    // this is a multi-note group - draw the count
    if (count > 1) {

      // draw a small circle
      val circleWidth = width / 2f
      val circleHeight = height / 3f
      val rect = RectF(0f, 0f, circleWidth, circleHeight)
      val paint = Paint()
      paint.style = Paint.Style.FILL
      paint.strokeWidth = 1f
      paint.color = Color.WHITE
      paint.textSize = width / 4f
      paint.isAntiAlias = true
      paint.typeface = Typeface.MONOSPACE
      paint.textAlign = Paint.Align.CENTER

      // translate to the lower right
      val xOffset = width - 2 * circleWidth
      val yOffset = height - 2 * circleHeight
      canvas.translate(circleWidth + xOffset, yOffset)
      canvas.drawOval(rect, paint)

      // draw a black border
      paint.color = Color.BLACK
      paint.style = Paint.Style.STROKE
      canvas.drawOval(rect, paint)

      // draw the count
      paint.style = Paint.Style.FILL

      // get the string measurements
      val textBounds = Rect()
      val countString = count.toString()
      paint.getTextBounds(countString, 0, countString.length, textBounds)

      canvas.drawText(
        countString,  // string that contains the number of notes to display
        xOffset + circleWidth / 2f,  // center X on circle
        yOffset - (circleHeight - textBounds.height()) / 2f,  // vertically centered
        paint
      )
    }
    return BitmapDrawable(context.resources, drawable)
  }
}

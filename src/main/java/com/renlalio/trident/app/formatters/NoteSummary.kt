/*
 * Builds a one-line text summary of a logbook note. It collects a label for each part the note
 * has, in a fixed order: food with carbs, then rapid-acting insulin, long-acting insulin,
 * exercise, the comment, and for alarm notes a glucose alarm label. Carb text uses the unit from
 * SettingsHolder. The alarm label comes from a BannerViewModel tied to the given fragment. The
 * pieces are joined with the separator string.
 */
package com.renlalio.trident.app.formatters

import android.content.Context
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.renlalio.trident.app.alarms.GlucoseRangeStatus
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.alarm.BannerViewModel
import com.renlalio.trident.app.logbook.model.ExerciseIntensity
import com.renlalio.trident.app.logbook.model.MealType
import com.renlalio.trident.app.util.TimeUtils
import com.freestylelibre3.app.gb.R
import org.apache.commons.lang3.StringUtils
import org.joda.time.Duration

object NoteSummary {

    /**
     * A dose of zero or less returns only the insulin type name. A positive dose puts the name and
     * the dose from InsulinDoseFormat into the type-and-dose format.
     */
    private fun formatInsulinLine(context: Context, @StringRes insulinTypeRes: Int, dose: Double): String {
        var insulinLine = context.getString(insulinTypeRes)
        if (dose > 0) {
            insulinLine =
                context.getString(
                    R.string.logbookDetailInsulinFormatTypeAndDose,
                    insulinLine,
                    InsulinDoseFormat.formatDose(context, dose)
                )
        }
        return insulinLine
    }

    /**
     * Joins the note's food, insulin, exercise, comment and alarm pieces with the given separator.
     */
    fun buildSummary(
        fragment: Fragment,
        context: Context,
        noteEntity: NotesEntity,
        @StringRes separatorResId: Int
    ): String {
        val items = ArrayList<String>()
        if (noteEntity.hasFood()) {
            val foodLabelBuilder = StringBuilder()
            // A NONE meal type shows the food label, not the meal label that FoodTypeLabels gives
            // for NONE.
            val typeString: String = if (noteEntity.foodType() == MealType.NONE) {
                context.getString(R.string.food)
            } else {
                FoodTypeLabels.getLabel(context, noteEntity.foodType()!!)
            }
            foodLabelBuilder.append(typeString)
            // Carbs are added only when a value is stored, and both the number and the symbol
            // follow the current carb unit setting.
            if (noteEntity.foodGramsCarbs != null) {
                foodLabelBuilder.append(
                    context.getString(
                        R.string.logbookDetailCarbFormatDoseAndUnit,
                        CarbFormat.format(SettingsHolder.getSettingsManager().getCarbUnit(), noteEntity.foodGramsCarbs),
                        context.getString(CarbFormat.getUnitSymbolRes(SettingsHolder.getSettingsManager().getCarbUnit()))
                    )
                )
            }
            items.add(foodLabelBuilder.toString())
        }
        // The dose is expected to be non-null once hasRapidInsulin is true, because the !! throws
        // on null; the same holds for the slow dose and the comment below.
        if (noteEntity.hasRapidInsulin()) {
            items.add(
                formatInsulinLine(
                    context,
                    R.string.rapidActingInsulin,
                    noteEntity.fastInsulinDose!!
                )
            )
        }
        if (noteEntity.hasSlowInsulin()) {
            items.add(
                formatInsulinLine(
                    context,
                    R.string.longActingInsulin,
                    noteEntity.slowInsulinDose!!
                )
            )
        }
        if (noteEntity.hasExercise()) {
            val exerciseLabelBuilder = StringBuilder()
            // Without an intensity, the plain exercise label is used and the duration is left out,
            // even when minutes are recorded.
            val hasIntensity = noteEntity.exerciseIntensity() != ExerciseIntensity.NONE
            val labelText: String = if (hasIntensity) {
                context.getString(
                    R.string.logbookDetailExerciseFormatType,
                    context.getString(noteEntity.exerciseIntensity()!!.getStringResId())
                )
            } else {
                context.getString(R.string.logbookDetailExerciseType)
            }
            exerciseLabelBuilder.append(labelText)
            // The duration is added only for a positive minute count; for example, 90 minutes
            // becomes a 90-minute Duration passed to TimeUtils.
            if (hasIntensity && noteEntity.exerciseDurationInMinutes > 0) {
                val duration = Duration.standardMinutes(noteEntity.exerciseDurationInMinutes.toLong())
                exerciseLabelBuilder.append(
                    context.getString(R.string.logbookDetailExerciseFormatDuration, TimeUtils.formatHoursMinutes(context, duration))
                )
            }
            items.add(exerciseLabelBuilder.toString())
        }
        if (noteEntity.hasComments()) {
            items.add(noteEntity.comment!!)
        }
        if (noteEntity.isAlarmNotesEntity()) {
            // ViewModelProvider keeps the view model in the fragment's store, so calls for the
            // same fragment share one instance. The reading must be set before
            // glucoseClassification is read.
            val glucoseRangeStatus = ViewModelProvider(fragment).get(BannerViewModel::class.java).apply{
                this.setEditReading(noteEntity.glucoseReading)
            }.glucoseClassification

            // Only the low, below-range and high statuses add a label; any other status adds
            // nothing.
            when (glucoseRangeStatus) {
                GlucoseRangeStatus.GLUCOSE_LOW -> items.add(context.getString(R.string.alarm_low_glucose))
                GlucoseRangeStatus.GLUCOSE_BELOW_RANGE -> items.add(context.getString(R.string.alarm_serious_low_glucose))
                GlucoseRangeStatus.GLUCOSE_HIGH -> items.add(context.getString(R.string.alarm_high_glucose))
                else -> {}
            }
        }
        // StringUtils.join puts the separator only between items, so an empty list gives an empty
        // string.
        return StringUtils.join(items, context.getString(separatorResId))
    }
}

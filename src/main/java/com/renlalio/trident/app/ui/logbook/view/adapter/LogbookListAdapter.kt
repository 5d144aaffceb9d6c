/*
 * Shows one row per logbook note in a RecyclerView. Each row holds the time, one line per note
 * element (food, rapid or long insulin, exercise) and an optional comment. Alarm notes get an
 * extra alarm line, labelled by comparing the stored glucose reading with the configured alarm
 * thresholds and with the classification from a BannerViewModel scoped to the fragment. Tapping
 * the time hands the note to the edit listener. Row views are recycled, so each bind clears and
 * rebuilds the element lines and resets the click listener.
 */
package com.renlalio.trident.app.ui.logbook.view.adapter

import android.annotation.SuppressLint
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.renlalio.trident.app.alarms.AlarmType
import com.renlalio.trident.app.alarms.GlucoseRangeStatus
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.binding.NoteTypeRowBinding
import com.renlalio.trident.app.logbook.model.ExerciseIntensity
import com.renlalio.trident.app.logbook.model.LogEntryType
import com.renlalio.trident.app.logbook.model.MealType
import com.renlalio.trident.app.entities.NoteElementEntity
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.alarm.BannerViewModel
import com.renlalio.trident.app.formatters.FoodTypeLabels
import com.renlalio.trident.app.formatters.InsulinDoseFormat
import com.renlalio.trident.app.util.NotificationUtils
import com.freestylelibre3.app.gb.R

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class LogbookListAdapter(
    private val context: Fragment,
    private val notesGroup: List<NotesEntity>?,
    private val logbookListEditListener: LogbookListEditListener?
) : RecyclerView.Adapter<LogbookListAdapter.LogbookListViewHolder>() {

    /**
     * Set to the note at the position being bound and overwritten on every bind, so it only holds
     * the current row during onBindViewHolder.
     */
    private var notesEntity: NotesEntity? = null
    private lateinit var dateTime: DateTime

    /**
     * Gets the note for a tapped row, or null when the adapter was given no list.
     */
    interface LogbookListEditListener {
        fun onEditEntry(notesEntity: NotesEntity?)
    }

    /**
     * Looks up the row's child views once when the row is created, and binds reuse them.
     */
    class LogbookListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val btnLogCreatedTime: TextView = itemView.findViewById(R.id.btnLogCreatedTime)
        val layoutNoteDescription: LinearLayout = itemView.findViewById(R.id.layoutNoteDescription)
        val txtNotesComments: TextView = itemView.findViewById(R.id.txtNotesComments)
        private val logbookListLayout: ConstraintLayout = itemView.findViewById(R.id.logbook_detail_layout)
    }

    /**
     * A null list shows as an empty list rather than failing.
     */
    override fun getItemCount(): Int = notesGroup?.size ?: 0

    /**
     * Fills a recycled row. The order of steps matters: old element lines are removed before new
     * ones are added, and the alarm line goes in after the element lines so it appears last.
     */
    override fun onBindViewHolder(holder: LogbookListViewHolder, position: Int) {
        if (notesGroup != null) {
            notesEntity = notesGroup[position]
        }

        if (notesGroup != null && notesEntity != null) {
            // Shows only the time of day of the entry, formatted for the fragment's context.
            holder.btnLogCreatedTime.text = DateUtils.formatDateTime(
                context.requireContext(),
                notesGroup[position].entryDateTime.millis, DateUtils.FORMAT_SHOW_TIME
            )

            holder.txtNotesComments.text = notesGroup[position].comment

            dateTime = DateTime(notesEntity?.timestampUTC)
                .withZone(DateTimeZone.forID(notesEntity?.timeZone))

            // Alarm entries are only editable when they also carry note elements
            if (!notesEntity?.isAlarmNotesEntity()!! || (notesEntity?.isAlarmNotesEntity()!! && notesEntity?.noteElements != null && notesEntity?.noteElements?.size != 0)) {
                // The position is captured when the row is bound, and onEntryClicked looks the
                // note up again at that index.
                holder.btnLogCreatedTime.setOnClickListener {onEntryClicked( position, it)
                }
            } else {
                // Clearing the listener is needed because a recycled holder would otherwise keep
                // the listener from an earlier, editable row.
                holder.btnLogCreatedTime.setOnClickListener(null)
            }

            // Without this, recycled rows would keep their old element lines and the new ones
            // would be added after them.
            holder.layoutNoteDescription.removeAllViews()
            // This throws if noteElements is null, so every note that reaches here must carry a
            // list, even an empty one.
            notesEntity?.noteElements!!.forEach { value ->
                addNoteElementRow(value, holder.layoutNoteDescription)
            }

            // Overwrites the comment text set above and hides the view when there is no comment,
            // so recycled rows show no old comment.
            if (notesEntity!!.hasComment()) {
                holder.txtNotesComments.visibility = View.VISIBLE
                holder.txtNotesComments.text = notesEntity?.comment
                holder.txtNotesComments.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_note_small,
                    0,
                    0,
                    0
                )
            } else {
                holder.txtNotesComments.visibility = View.GONE
            }

            // Only alarm notes get this extra line, which is labelled serious low, low, high or
            // blank.
            if (notesEntity?.isAlarmNotesEntity()!!) {
                val binding = NoteTypeRowBinding.inflate(
                    LayoutInflater.from(holder.layoutNoteDescription.context),
                    holder.layoutNoteDescription, false
                )
                val alarmBellAnnouncement: TextView = binding.root.findViewById(R.id.txtNoteDescription)
                // Scoped to the fragment, so all rows share one view model; setting the edit
                // reading below is what the glucoseClassification checks rely on.
                val bannerViewModel = ViewModelProvider(context)[BannerViewModel::class.java]

                bannerViewModel.setEditReading(notesEntity?.glucoseReading)

                // Stays 0 when no high alarm config exists; otherwise the threshold is truncated,
                // so 180.7 becomes 180.
                var highAlarmConfigThreshold = 0
                if (AppConfig.retrieveAlarmConfigForType(AlarmType.highGlucose.rawValue) != null) {
                    highAlarmConfigThreshold = AppConfig.retrieveAlarmConfigForType(AlarmType.highGlucose.rawValue)
                        ?.threshold!!.toInt()
                }

                var lowAlarmConfigThreshold = 0
                if (AppConfig.retrieveAlarmConfigForType(AlarmType.lowGlucose.rawValue) != null) {
                    lowAlarmConfigThreshold = AppConfig.retrieveAlarmConfigForType(AlarmType.lowGlucose.rawValue)
                        ?.threshold!!.toInt()
                }

                var fixedLowAlarmConfigThreshold = 0.0
                // The threshold is only read when the fixed low alarm is on, and it throws if the
                // alarm is enabled but has no config.
                if (NotificationUtils.isFixedLowAlarmEnabled()) {
                    fixedLowAlarmConfigThreshold = AppConfig.retrieveAlarmConfigForType(
                        AlarmType.fixedLowGlucose.rawValue
                    )?.threshold!!
                }

                // The serious low alarm takes precedence, then low, then high
                if (NotificationUtils.isFixedLowAlarmEnabled() && (notesEntity?.glucoseReading?.currentGlucose
                        ?: fixedLowAlarmConfigThreshold
                            ) < fixedLowAlarmConfigThreshold
                ) {
                    // A missing current glucose is replaced by the threshold itself, which is
                    // never below itself, so notes without a reading skip this label; with a
                    // threshold of 3.0, a reading of 2.5 gets it.
                    alarmBellAnnouncement.text =
                        context.getString(R.string.alarm_serious_low_glucose)
                } else if ((bannerViewModel.glucoseClassification == GlucoseRangeStatus.GLUCOSE_LOW) || (bannerViewModel.glucoseClassification == GlucoseRangeStatus.GLUCOSE_BORDERLINE_LOW) || (notesEntity?.glucoseReading != null && notesEntity?.glucoseReading?.currentGlucose!! < lowAlarmConfigThreshold)) {
                    alarmBellAnnouncement.text = context.getString(R.string.alarm_low_glucose)
                } else if ((bannerViewModel.glucoseClassification == GlucoseRangeStatus.GLUCOSE_HIGH) || (bannerViewModel.glucoseClassification == GlucoseRangeStatus.GLUCOSE_BORDERLINE_HIGH) || (notesEntity?.glucoseReading != null && notesEntity?.glucoseReading?.currentGlucose!! > highAlarmConfigThreshold)) {
                    alarmBellAnnouncement.text = context.getString(R.string.alarm_high_glucose)
                } else {
                    // The alarm icon is still set below, so a row with no match shows only the
                    // bell.
                    alarmBellAnnouncement.text = ""
                }

                alarmBellAnnouncement.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_alarms, 0, 0, 0
                )
                holder.layoutNoteDescription.addView(binding.root)
                holder.layoutNoteDescription.invalidate()

                // For alarm notes with an empty element list, which are the rows whose click
                // listener was cleared, this removes any drawables from the time button.
                if (notesEntity?.noteElements != null && notesEntity?.noteElements?.size == 0) {
                    holder.btnLogCreatedTime.setCompoundDrawables(null, null, null, null)
                }
            }
        }
    }

    /**
     * Inflates one line for a note element and appends it to the layout; the text and icon depend
     * on the raw note type, and an unknown type adds a line with no text set.
     */
    @SuppressLint("SetTextI18n")
    private fun addNoteElementRow(noteElementEntity: NoteElementEntity, layout: LinearLayout) {
        val binding = NoteTypeRowBinding.inflate(
            LayoutInflater.from(layout.context),
            layout, false
        )

        val description: TextView = binding.root.findViewById(R.id.txtNoteDescription)
        var foodSubTypeString = ""
        var hours = 0
        var minutes = 0
        var exerciseSubTypeString: StringBuilder? = null
        var hoursString: String? = null
        var minutesString: String? = null

        if (noteElementEntity.noteType == LogEntryType.FOOD.getRawValue()) {
            when (noteElementEntity.subType) {
                // Subtypes 0 to 4 map to meal types; any other value leaves the label empty.
                0 -> foodSubTypeString =
                    FoodTypeLabels.getLabel(context.requireContext(), MealType.NONE)
                1 -> foodSubTypeString =
                    FoodTypeLabels.getLabel(context.requireContext(), MealType.BREAKFAST)
                2 -> foodSubTypeString =
                    FoodTypeLabels.getLabel(context.requireContext(), MealType.LUNCH)
                3 -> foodSubTypeString =
                    FoodTypeLabels.getLabel(context.requireContext(), MealType.DINNER)
                4 -> foodSubTypeString =
                    FoodTypeLabels.getLabel(context.requireContext(), MealType.SNACK)
            }
            // Grams take precedence over servings. A noteValue of 45.7 shows as "(45 g)" because
            // it is truncated, while a servingSize of 1.5 is printed as the Double "1.5".
            if (noteElementEntity.noteValue != 0.0) {
                description.text = "$foodSubTypeString (${noteElementEntity.noteValue.toInt()} " +
                        "${context.getString(R.string.gramsSymbol)})"
            } else if (noteElementEntity.servingSize != 0.0) {
                description.text = "$foodSubTypeString (${noteElementEntity.servingSize} " +
                        "${context.getString(R.string.servingsSymbol)})"
            } else {
                description.text = foodSubTypeString
            }
            description.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_food_small,
                0,
                0,
                0
            )
        }

        if (noteElementEntity.noteType == LogEntryType.FAST_INSULIN.getRawValue()) {
            if (noteElementEntity.noteValue != 0.0) {
                val doseText =
                    InsulinDoseFormat.formatDose(context.requireContext(), noteElementEntity.noteValue)
                description.text = "${context.getString(R.string.rapidActingInsulin)} ($doseText)"
            } else {
                description.text = context.getString(R.string.rapidActingInsulin)
            }
            description.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_insulin,
                0,
                0,
                0
            )
        }

        if (noteElementEntity.noteType == LogEntryType.SLOW_INSULIN.getRawValue()) {
            if (noteElementEntity.noteValue != 0.0) {
                val doseText =
                    InsulinDoseFormat.formatDose(context.requireContext(), noteElementEntity.noteValue)
                description.text = "${context.getString(R.string.longActingInsulin)} ($doseText)"
            } else {
                description.text = context.getString(R.string.longActingInsulin)
            }
            description.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_insulin,
                0,
                0,
                0
            )
        }

        if (noteElementEntity.noteType == LogEntryType.EXERCISE.getRawValue()) {
            // noteValue is treated as minutes, so 135 becomes 2 hours and 15 minutes.
            hours = ((noteElementEntity.noteValue / 60)).toInt()
            minutes = (noteElementEntity.noteValue % 60).toInt()

            exerciseSubTypeString = StringBuilder(context.getString(R.string.exercise) + " ")
            when (noteElementEntity.subType) {
                // Subtypes 1 to 3 add an intensity; any other value leaves the label as the
                // exercise text with a trailing space.
                1 -> exerciseSubTypeString.append(context.getString(ExerciseIntensity.LOW.getStringResId()))
                2 -> exerciseSubTypeString.append(context.getString(ExerciseIntensity.MEDIUM.getStringResId()))
                3 -> exerciseSubTypeString.append(context.getString(ExerciseIntensity.HIGH.getStringResId()))
            }

            // The plural form is chosen by the count and then filled in with the same count.
            hoursString =
                String.format(
                    context.resources.getQuantityText(R.plurals.hours, hours).toString(),
                    hours
                )
            minutesString =
                String.format(
                    context.resources.getQuantityText(R.plurals.minutes, minutes).toString(),
                    minutes
                )

            // For example, 135 minutes shows both parts, 45 shows only minutes, 120 shows only
            // hours, and 0 shows just the label.
            if (minutes > 0) {
                if (hours > 0) {
                    description.text = StringBuilder()
                        .append(exerciseSubTypeString)
                        .append(" (").append(hoursString).append(' ')
                        .append(minutesString).append(')')
                        .toString()
                } else {
                    description.text = StringBuilder().append(exerciseSubTypeString).append(" (")
                        .append(minutesString).append(')').toString()
                }
            } else if (minutes <= 0 && hours > 0) {
                description.text =
                    "$exerciseSubTypeString (${hoursString})"
            } else {
                description.text = exerciseSubTypeString
            }
            description.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_exercise_small,
                0,
                0,
                0
            )
        }
        layout.addView(binding.root)
        layout.invalidate()
    }

    /**
     * Each row inflates the same item layout, and viewType is not used.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogbookListViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.logbook_detail_list_item, parent, false
        )
        return LogbookListViewHolder(view)
    }

    /**
     * Passes null to the listener when the adapter was given no list.
     */
    private fun onEntryClicked(position: Int, view: View) {
        logbookListEditListener?.onEditEntry(notesGroup?.get(position))
    }
}

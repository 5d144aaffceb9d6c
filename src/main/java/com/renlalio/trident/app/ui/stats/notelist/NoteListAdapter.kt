/*
 * Turns a fixed list of notes into RecyclerView rows for the note-selection dialog.
 * onCreateViewHolder inflates a row and wraps it in a NoteViewHolder. onBindViewHolder resets that
 * row, shows the note's time, and adds one sub-row per note element through bindNoteElement. It
 * then shows the comment, if there is one, and lets the holder pass clicks on to the listener.
 * bindNoteElement chooses the text and icon by comparing the element's noteType with LogEntryType
 * ordinals.
 */
package com.renlalio.trident.app.ui.stats.notelist

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.trident.app.binding.NoteTypeRowBinding
import com.renlalio.trident.app.logbook.model.ExerciseIntensity
import com.renlalio.trident.app.logbook.model.LogEntryType
import com.renlalio.trident.app.logbook.model.MealType
import com.renlalio.trident.app.entities.NoteElementEntity
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.ui.stats.NoteViewHolder
import com.renlalio.trident.app.formatters.FoodTypeLabels
import com.renlalio.trident.app.formatters.InsulinDoseFormat
import com.freestylelibre3.app.gb.R

class NoteListAdapter(private val mContext: Context, noteEntityList: List<NotesEntity>, private val listener: OnItemClickListener) :
    RecyclerView.Adapter<NoteViewHolder>(){

     private val FOOD_MASK = 0x01
     private val INSULIN_RAPID_MASK = 0x02
     private val INSULIN_SLOW_MASK = 0x04
     private val EXERCISE_MASK = 0x08
     private val COMMENT_MASK = 0x10

     /**
      * Positions passed to onBindViewHolder index directly into this list, and getItemCount
      * reports its size.
      */
     private val list: List<NotesEntity> = noteEntityList
     /**
      * Holds only the most recently created holder; each onCreateViewHolder call overwrites it.
      */
     private var selectNoteDialogListViewHolder: NoteViewHolder? = null

    interface OnItemClickListener {
        fun onItemClick(itemView: View?, position: Int, noteEntity: NotesEntity?)
    }

     /**
      * Inflates one NoteTypeRowBinding row, sets its label text and leading icon from the element,
      * and appends it to layout. An element whose type matches none of the four branches still
      * adds a row, which keeps the inflated layout's default text.
      */
     private fun bindNoteElement(surveyElementEntity: NoteElementEntity, layout: LinearLayout) {
        val binding: NoteTypeRowBinding = NoteTypeRowBinding.inflate(
            LayoutInflater.from(layout.context), layout, false
        )

        val valueLabel = binding.root.findViewById<View>(R.id.txtNoteDescription) as TextView;

        // noteType stores a LogEntryType ordinal, so reordering that enum would change which
        // branch matches.
        if (surveyElementEntity.noteType == LogEntryType.FOOD.ordinal) {

            // A subType from 0 to 4 maps to a meal label; any other value gives an empty label.
            val food: String = when(surveyElementEntity.subType) {
                0 -> FoodTypeLabels.getLabel(mContext, MealType.NONE)
                1 -> FoodTypeLabels.getLabel(mContext, MealType.BREAKFAST)
                2 -> FoodTypeLabels.getLabel(mContext, MealType.LUNCH)
                3 -> FoodTypeLabels.getLabel(mContext, MealType.DINNER)
                4 -> FoodTypeLabels.getLabel(mContext, MealType.SNACK)
                else -> ""
            }

            // A gram amount takes precedence over servings. A noteValue of 45.7 is truncated by
            // toInt and shown as 45 with the grams symbol. servingSize is printed as a Double, so
            // 1.5 stays 1.5. If both are 0.0, only the meal label is shown.
            if (surveyElementEntity.noteValue != 0.0) {
                valueLabel.text =
                    HtmlCompat.fromHtml(
                        "$food <i>(${surveyElementEntity.noteValue.toInt()} ${mContext.getString(R.string.gramsSymbol)})</i>",
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
            } else if (surveyElementEntity.servingSize != 0.0) {
                valueLabel.text = HtmlCompat.fromHtml(
                    "$food <i>(${surveyElementEntity.servingSize} ${mContext.getString(R.string.servingsSymbol)})</i>",
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            } else {
                valueLabel.text = food
            }

            valueLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_food_small, 0, 0, 0)
        }

        // Without a dose, only the insulin name is shown. With a dose, InsulinDoseFormat builds
        // the text in brackets.
        if (surveyElementEntity.noteType == LogEntryType.FAST_INSULIN.ordinal) {
            if (surveyElementEntity.noteValue != 0.0) {
                val dose = InsulinDoseFormat.formatDose(mContext, surveyElementEntity.noteValue)
                valueLabel.text = "${mContext.getString(R.string.rapidActingInsulin)} ($dose)"
            } else {
                valueLabel.text = mContext.getString(R.string.rapidActingInsulin)
            }
            valueLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_insulin, 0, 0, 0)
        }

        if (surveyElementEntity.noteType == LogEntryType.SLOW_INSULIN.ordinal) {
            if (surveyElementEntity.noteValue != 0.0) {
                val dose = InsulinDoseFormat.formatDose(mContext, surveyElementEntity.noteValue)
                valueLabel.text =
                    "${mContext.getString(R.string.longActingInsulin)} ($dose)"
            } else {
                valueLabel.text = mContext.getString(R.string.longActingInsulin)
            }
            valueLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_insulin, 0, 0, 0)
        }


        // noteValue is read as minutes. For example, 135 gives hours 2 and minutes 15, while 60
        // gives hours 1 and minutes 0.
        if (surveyElementEntity.noteType == LogEntryType.EXERCISE.ordinal) {
            val hours: Int = (surveyElementEntity.noteValue / 60).toInt()
            val minutes: Int = (surveyElementEntity.noteValue % 60).toInt()
            val intensity: Int = surveyElementEntity.subType

            var stringBuilder = StringBuilder(mContext.getString(R.string.exercise) + " ")

             // A subType from 1 to 3 appends an intensity label; any other value appends none.
             when (intensity) {
                 1 ->
                     stringBuilder.append(mContext.getString(ExerciseIntensity.LOW.getStringResId()))
                 2 ->
                     stringBuilder.append(mContext.getString(ExerciseIntensity.MEDIUM.getStringResId()))
                 3 ->
                     stringBuilder.append(mContext.getString(ExerciseIntensity.HIGH.getStringResId()))
            }

            // These unit words are hard-coded rather than taken from resources. They become plural
            // only for counts above one, so 1 gives "hour" and 2 gives "hours".
            val hourString = if (hours > 1) "hours" else "hour"
            val minuteString = if (minutes > 1) "minutes" else "minute"

            // There are three cases. If minutes are present, they are shown, with hours too when
            // there are any (135 becomes "(2 hours 15 minutes)"). Whole hours alone give "(1
            // hour)". With neither, only the label appears, without italics.
            if (minutes > 0) {
                stringBuilder =
                    if (hours > 0) {
                        StringBuilder("$stringBuilder <i>($hours $hourString $minutes $minuteString)</i>")
                    } else {
                        StringBuilder("$stringBuilder <i>($minutes $minuteString)</i>")
                    }

                valueLabel.text = HtmlCompat.fromHtml(stringBuilder.toString(),
                    HtmlCompat.FROM_HTML_MODE_LEGACY)

            } else if (minutes <= 0 && hours > 0) {

                valueLabel.text = HtmlCompat.fromHtml(
                    "$stringBuilder <i>($hours $hourString)</i>",
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            } else
                valueLabel.text = stringBuilder

            valueLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_exercise_small, 0, 0, 0)
        }

        // The row was inflated with attachToRoot false, so it is added here, after its contents
        // are set.
        layout.addView(binding.root)
        layout.invalidate()
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(viewHolder: NoteViewHolder, listPosition: Int) {

        viewHolder.noteDialogTimestamp.text =
            DateUtils.formatDateTime(mContext, list[listPosition].timestampUTC, DateUtils.FORMAT_SHOW_TIME)

        val noteEntity = list[listPosition]
        val strBuilder = StringBuilder()

        // Holders are recycled, so every optional view is hidden and the previous element rows are
        // removed first. Otherwise content from an earlier note would remain on this row. Only the
        // comment views are shown again below.
        viewHolder.noteDialogDescription.visibility = View.GONE
        viewHolder.noteDialogImage.visibility = View.GONE
        viewHolder.noteInsulinDeviceDialogDescription.visibility = View.GONE
        viewHolder.noteDialogUnits.visibility = View.GONE
        viewHolder.noteDialogOpeningBracket.visibility = View.GONE
        viewHolder.noteDialogClosingBracket.visibility = View.GONE
        viewHolder.layoutNoteDescription.removeAllViews()

        noteEntity.noteElements.forEach {
            bindNoteElement(it, viewHolder.layoutNoteDescription)
        }

        // The comment is parsed as HTML in legacy mode, so any markup in it is rendered rather
        // than shown as text.
        if (noteEntity.hasComments()) {
            viewHolder.noteDialogImage.visibility = View.VISIBLE
            viewHolder.noteDialogDescription.visibility = View.VISIBLE

            strBuilder.append(noteEntity.comment)
            viewHolder.noteDialogDescription.text =
                HtmlCompat.fromHtml(strBuilder.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
        }

        // This runs last, so the click handler is tied to the note that was just drawn.
        viewHolder.bind(listPosition, noteEntity, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val adapterView: View = inflater.inflate(R.layout.select_note_dialog_item, parent, false)
        selectNoteDialogListViewHolder = NoteViewHolder(adapterView)
        return selectNoteDialogListViewHolder!!
    }
}

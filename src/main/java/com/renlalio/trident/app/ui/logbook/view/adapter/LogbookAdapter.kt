/*
 * Shows a logbook as a RecyclerView list with two kinds of row, note rows and time-zone-change
 * rows, picked by each entry's type. Note rows are bound through a fragment-scoped
 * BannerViewModel: the row's glucose reading is handed to it, its error state may be cleared, and
 * the classification and icon decisions it then reports drive the row's views. The model is
 * fetched in onCreateViewHolder, so a note row must be created before one is bound. Clicks on a
 * note row go back to the host through LogbookListListener, carrying the entity the row displayed.
 */
package com.renlalio.trident.app.ui.logbook.view.adapter

import android.graphics.Color
import android.text.Html
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.trident.app.alarms.GlucoseRangeStatus
import com.renlalio.trident.app.binding.LogbookListItemBinding
import com.renlalio.trident.app.binding.LogbookTzChangeItemBinding
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.logbook.model.LogEntryType
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.banner.ErrorCode
import com.renlalio.trident.app.alarm.BannerViewModel
import com.renlalio.trident.app.logbook.LogbookEntry
import com.renlalio.trident.app.logbook.LogbookRegistry
import com.renlalio.trident.app.ui.widgets.AutoSizeTextView
import com.renlalio.trident.app.ui.widgets.LogbookItemView
import com.renlalio.trident.app.ui.widgets.glucose.GlucoseStateLayout
import com.renlalio.trident.app.ui.widgets.notes.NoteIconView
import com.renlalio.trident.app.util.NoteTimeZoneEntry
import com.renlalio.trident.app.util.TimestampedEntry
import com.freestylelibre3.app.gb.R
import org.joda.time.DateTime

/**
 * The entry list is read by position and never changed here. maskedMode hides the glucose area of
 * note rows and is separate from the view model's own masked flag.
 */
class LogbookAdapter(
    private val context: Fragment,
    private val logBookEntity: List<LogbookEntry<TimestampedEntry>>,
    private val logbookListListener: LogbookListListener,
    private val maskedMode: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder. Any value other
     * than TIMEZONE_TYPE builds a note row.
     */
    private val NOTE_TYPE = 1
    private val TIMEZONE_TYPE = 2
    /**
     * Assigned only when a note-row holder is created, so binding a note row before any was
     * created would hit an uninitialized lateinit.
     */
    private lateinit var scanBannerViewModel: BannerViewModel

    /**
     * Joda picks the zone name in force at that instant, so a zone with daylight saving gives
     * different short names for summer and winter times.
     */
    private fun getTimeZoneShortName(time: DateTime): String {
        val timezone = time.millis
        return time.zone.getShortName(timezone)
    }

    /**
     * Looks up the note row's child views once, so binding does no view searches.
     */
    inner class NotesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val logbookNotesItem: NoteIconView = itemView.findViewById(R.id.logbookNotesItem)
        val glucoseState: GlucoseStateLayout = itemView.findViewById(R.id.logbook_item_glucose_state)
        val logbookItemView: LogbookItemView = itemView.findViewById(R.id.logbook_item_view)
        val txtLogbookNote: AutoSizeTextView = itemView.findViewById(R.id.txtLogbookNote)
        val txtLogbookListDateType = itemView.findViewById<TextView>(R.id.txtLogbookListDateType)
        val txtLogbookListDate = itemView.findViewById<TextView>(R.id.txtLogbookListDate)
        val logbookLayout = itemView.findViewById<ConstraintLayout>(R.id.logbookListLayout)
        val icNonActionable = itemView.findViewById<ImageView>(R.id.nonactionable_icon)
    }

    inner class TimezoneChangeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tzChangeMessage: TextView = itemView.findViewById(R.id.tz_change_message)
    }

    /**
     * Receives the entity the row actually showed, which for an alarm note can be the cached copy
     * from LogbookRegistry rather than the list's own entry.
     */
    interface LogbookListListener {
        fun onNotesEntityClicked(notesEntity: NotesEntity)
    }

    override fun getItemCount(): Int {
        return logBookEntity.size
    }

    /**
     * Every entry type other than NOTE maps to TIMEZONE_TYPE, so a list of two notes and one other
     * entry gives the types 1, 1, 2.
     */
    override fun getItemViewType(position: Int): Int {
        return if (logBookEntity[position].type == LogbookEntry.EntryType.NOTE) {
            NOTE_TYPE
        } else {
            TIMEZONE_TYPE
        }
    }

    override fun onBindViewHolder(
        recyclerHolder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val timestampedEntry: TimestampedEntry?
        val logBookEntry = logBookEntity[position]
        timestampedEntry = logBookEntry.note
        // A note row needs both the NOTE type and a NotesEntity payload; otherwise the else branch
        // treats the holder as a time-zone row.
        if (getItemViewType(position) == NOTE_TYPE && timestampedEntry is NotesEntity) {
            val holder: NotesViewHolder?
            var notesEntity: NotesEntity = timestampedEntry
            holder = recyclerHolder as NotesViewHolder

            //If the note is an Alarm Note
            if (notesEntity.isAlarmNotesEntity()) {
                // An alarm note is swapped for the first cached note whose reading has the same
                // composite key. If none matches, the list's own entity stays.
                if (LogbookRegistry.allNotesList != null) {
                    val cachedNotesEntity = LogbookRegistry.allNotesList?.firstOrNull { it1 ->
                        it1.glucoseReading?.compositeKey == notesEntity.glucoseReading?.compositeKey
                    }

                    // If we have a matching GlucoseReading then point at that instead of entity
                    if (cachedNotesEntity != null) {
                        notesEntity = cachedNotesEntity
                    }
                }
                // Otherwise for a manual Alarm Note leave the entity as is.
            }
            // This must run before the checks below, because the banner reading, classification
            // and icon decisions read from the model all follow the reading set here.
            scanBannerViewModel.setEditReading(notesEntity.glucoseReading)
            if (notesEntity.glucoseReading != null) {
                // If the banner reading carries any error, either the other error or the sensor
                // error, and the model is not masked, both are reset to no-error so the row is
                // classified as a plain reading.
                if (!(scanBannerViewModel.bannerReading.otherError == ErrorCode.None && scanBannerViewModel.bannerReading
                        .error == SensorState.SensorError.SENSOR_NO_ERROR) && !scanBannerViewModel.isMaskedMode
                ) {
                    scanBannerViewModel.bannerReading.otherError = ErrorCode.None
                    scanBannerViewModel.bannerReading.error = SensorState.SensorError.SENSOR_NO_ERROR
                }
            }
            // In the masked model the row gets the neutral NOTE classification instead of the
            // reading's range.
            if (!scanBannerViewModel.isMaskedMode) {
                holder.glucoseState.setGlucoseLevelClassification(scanBannerViewModel.glucoseClassification)
            } else {
                holder.glucoseState.setGlucoseLevelClassification(GlucoseRangeStatus.NOTE)
            }
            // The glucose view is shown only when there is a reading and the adapter is not
            // masked; otherwise the note text takes its place.
            if (notesEntity.glucoseReading != null && !maskedMode) {
                holder.logbookItemView.visibility = View.VISIBLE
                holder.logbookItemView.setGlucoseLevelClassification(scanBannerViewModel)
                holder.logbookItemView.setBackgroundColor(
                    Color.TRANSPARENT
                )
                holder.txtLogbookNote.visibility = View.GONE
                // Alarm notes show an alarm count of one and other notes zero.
                if (notesEntity.isAlarmNotesEntity()) {
                    holder.logbookNotesItem.setAlarmCount(1, context.requireContext())
                } else {
                    holder.logbookNotesItem.setAlarmCount(0, context.requireContext())
                }
                if (scanBannerViewModel.shouldShowNonActionableIcon()) {
                    holder.icNonActionable.visibility = View.VISIBLE
                } else {
                    holder.icNonActionable.visibility = View.GONE
                }
            } else {
                holder.logbookItemView.visibility = View.GONE
                holder.txtLogbookNote.visibility = View.VISIBLE
            }
            if (notesEntity.hasComment()) {
                holder.logbookNotesItem.setCommentCount(1, context.requireContext())
            } else {
                holder.logbookNotesItem.setCommentCount(0, context.requireContext())
            }
            // Each element type found sets its icon count to one, and fast and slow insulin both
            // feed the single insulin count. noteElements must be non-null here, since !! throws
            // otherwise.
            for (element in notesEntity.noteElements!!) {
                if (element.noteType == LogEntryType.FOOD.ordinal) {
                    holder.logbookNotesItem.setFoodCount(1, context.requireContext())
                }
                if (element.noteType == LogEntryType.FAST_INSULIN.ordinal) {
                    holder.logbookNotesItem.setInsulinCount(1, context.requireContext())
                }
                if (element.noteType == LogEntryType.SLOW_INSULIN.ordinal) {
                    holder.logbookNotesItem.setInsulinCount(1, context.requireContext())
                }
                if (element.noteType == LogEntryType.EXERCISE.ordinal) {
                    holder.logbookNotesItem.setExerciseCount(1, context.requireContext())
                    continue
                }
            }
            holder.logbookNotesItem.resetCounts()
            // The zone label uses the name in force at the entry's own instant, in the same way as
            // getTimeZoneShortName.
            holder.txtLogbookListDateType.text = notesEntity.entryDateTime.zone
                .getShortName(notesEntity.entryDateTime.millis)
            // Only the time of day is shown. DateUtils renders the UTC millis in the device's
            // default zone and its 12- or 24-hour setting.
            holder.txtLogbookListDate.text = DateUtils.formatDateTime(
                context.requireContext(),
                notesEntity.timestampUTC, DateUtils.FORMAT_SHOW_TIME
            )
            // The listener captures notesEntity after the alarm-note swap, so a click reports the
            // cached copy when one was found.
            holder.logbookLayout.setOnClickListener { logbookListListener.onNotesEntityClicked(notesEntity) }
        } else {
            val holder: TimezoneChangeViewHolder
            holder = recyclerHolder as TimezoneChangeViewHolder
            // An entry that is not a NoteTimeZoneEntry leaves the row's message text unchanged.
            if (logBookEntity[position].note is NoteTimeZoneEntry) {
                val tz = (logBookEntity[position].note as NoteTimeZoneEntry).timeZoneChange
                var formattedMessage = context.getString(R.string.timeZoneChangeMessage)
                // The resource string takes three placeholders in order: the old zone name, the
                // new zone name and the offset display.
                formattedMessage = String.format(
                    formattedMessage,
                    getTimeZoneShortName(tz.fromDateTime), getTimeZoneShortName(
                        tz.toDateTime
                    ), tz.getOffsetDisplay()
                )
                // The message resource can carry HTML markup. The one-argument fromHtml is used
                // with its deprecation warning suppressed.
                @Suppress("DEPRECATION")
                holder.tzChangeMessage.text = Html.fromHtml(formattedMessage)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Time-zone rows inflate their own layout and never touch the view model.
        if (viewType == TIMEZONE_TYPE) {
            return TimezoneChangeViewHolder(
                LogbookTzChangeItemBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                ).root
            )
        } else {
            val binding: LogbookListItemBinding = LogbookListItemBinding.inflate(
                LayoutInflater.from(
                    parent.context
                ), parent, false
            )
            // A ViewModelProvider scoped to the fragment returns the same BannerViewModel on every
            // call. All note rows therefore share one instance, marked here as used by the list
            // page, and each bind overwrites the edit reading left by the previous row.
            val scanViewModelProvider =
                ViewModelProvider(context)[BannerViewModel::class.java]
            scanBannerViewModel = scanViewModelProvider
            scanBannerViewModel.callingPage = BannerViewModel.CallingPage.LIST
            return NotesViewHolder(binding.root)
        }
    }
}

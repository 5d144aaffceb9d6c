/*
 * Fills a scrollable balloon over a line chart with one row for each note in a note group. Through
 * ScrollableChartHost it exposes the chart, the group and a position near the highlighted point.
 * attachScrollView then builds each row from a button, the entry time and an HTML summary.
 */
package com.renlalio.trident.app.views.charts

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.renlalio.trident.app.formatters.NoteSummary
import com.freestylelibre3.app.gb.R

import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.Utils

import net.danlew.android.joda.DateUtils

class NoteBalloonPresenter(
    val model: NoteGroup,
    private val highlight: Highlight,
    private val chart: LLLineChartView,
    private val fragment: Fragment,
    private val context: Context
) : ScrollableChartHost {
    override val chartView: LLLineChartView get() = chart
    override val data: Any get() = model

    /**
     * Both getters recompute on every read and convert dp to pixels. The balloon sits 6 dp left of
     * and 50 dp above the highlight, which is 12 px and 100 px at density 2.
     */
    override val x: Float get() = highlight.getXPx() - Utils.convertDpToPixel(6f)
    override val y: Float get() = highlight.getYPx() - Utils.convertDpToPixel(50f)

    /**
     * balloonScroll must contain a LinearLayout with id balloon_contents, or the cast throws. Rows
     * are appended without clearing, so a second call adds them again.
     */
    override fun attachScrollView(balloonScroll: ScrollView) {
        val balloonLayout = balloonScroll.findViewById(R.id.balloon_contents) as LinearLayout
        val notes = model.notes
        val inflater = LayoutInflater.from(context)
        notes.forEach { note ->
            val noteLayout = inflater.inflate(R.layout.noteballoon_content, balloonLayout, false)
            val imageButton = noteLayout.findViewById<ImageButton>(R.id.noteButton)

            note.glucoseReading
            // one listener handles both clicks and touches
            val listener = NoteClickListener(note, context)
            imageButton.setOnClickListener(listener)
            imageButton.setOnTouchListener(listener)
            imageButton.isEnabled = true
            // Alarm notes get no button, and GONE also frees its space in the row.
            imageButton.visibility = if (note.isAlarmNotesEntity()) View.GONE else View.VISIBLE

            noteLayout.findViewById<TextView>(R.id.timeView)
                .apply { text = DateUtils.formatDateTime(context, note.entryDateTime, DateUtils.FORMAT_SHOW_TIME) }
            noteLayout.findViewById<TextView>(R.id.note_contents)
                .apply {
                    // The summary is built as HTML using the separator string, then rendered as
                    // styled text.
                    text = Html.fromHtml(
                        NoteSummary.buildSummary(
                            fragment,
                            context,
                            note,
                            R.string.noteBalloonSeparator
                        )
                    )
                }
            balloonLayout.addView(noteLayout)
            noteLayout.invalidate()
        }
        // Both views are shown only after every row has been added.
        balloonScroll.visibility = View.VISIBLE
        balloonLayout.visibility = View.VISIBLE
        balloonLayout.invalidate()
    }

    /**
     * Left empty: the rows are built only in attachScrollView.
     */
    override fun refresh() {

    }

}

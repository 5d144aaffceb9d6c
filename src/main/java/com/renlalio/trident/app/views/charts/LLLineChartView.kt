/*
 * Shows a line chart whose data arrives only through setViewModel, which clears the chart, stores
 * the ChartBinding, sets its chartData, picks axis renderers from its model and refreshes. The
 * highlightValue override reports found entries to the selection listener but draws no highlight
 * for GraphConfig entries, nor for NoteGroup entries when highlightLineForNotes is false. The
 * lookup methods search the ReadingsChartData sets by timestamp, note id or reading equality.
 */
package com.renlalio.trident.app.views.charts

import android.content.Context
import android.util.AttributeSet

import com.renlalio.trident.app.entities.GlucoseReading
import com.renlalio.trident.app.entities.NotesEntity
import com.github.mikephil.charting.charts.LineChart

import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.renderer.YAxisRenderer

import kotlin.math.abs

class LLLineChartView : LineChart {
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
    }

    /**
     * Set by setViewModel; setData compares against its chartData, and the lookups below cast it
     * to ReadingsChartData.
     */
    protected var graphViewModel: ChartBinding? = null
    var highlightLineForNotes: Boolean = true
    override fun init() {
        super.init()
        // Replaces the base renderer with LineChartRenderer and leaves the no-data message blank.
        mRenderer = LineChartRenderer(this, mAnimator, mViewPortHandler)
        setNoDataText("")
    }

    override fun highlightValue(highlight: Highlight?, callListener: Boolean) {
        // A missing highlight or missing data reaches the listener through onNothingSelected rather than onValueSelected.
        if (highlight == null || lineData == null) {
            if (callListener) mSelectionListener?.onNothingSelected()
            return
        }
        // If no entry matches the highlight, this returns without notifying the listener at all.
        val baseDataSet = lineData?.getEntryForHighlight(highlight) ?: return
        if (baseDataSet.getData() is GraphConfig) {
            if (callListener) mSelectionListener?.onValueSelected(baseDataSet, highlight)
            return
        }
        if (baseDataSet.getData() is NoteGroup && !highlightLineForNotes) {
            if (callListener) mSelectionListener?.onValueSelected(baseDataSet, highlight)
            return
        }
        highlightValues(arrayOf(highlight))
        if (callListener) mSelectionListener?.onValueSelected(baseDataSet, highlight)
    }

    override fun setData(data: LineData?) {
        // Data equal to the binding's chartData passes, including null when there is no binding,
        // which setViewModel(null) depends on.
        if (graphViewModel?.chartData != data) throw Exception("Do not set data. Set the graphViewModel instead")
        // Assigns mData directly instead of calling the superclass setData; setViewModel follows
        // with notifyDataSetChanged.
        mData = data
    }

    fun findEntryForNote(note: NotesEntity?): GlucoseReading? {
        graphViewModel ?: return null
        if (note == null || note.glucoseReading == null) return null

        var highlight: GlucoseReading? = null

        // The binding must be a ReadingsChartData here; any other kind throws ClassCastException.
        val r = graphViewModel as ReadingsChartData
        // The loop never breaks, so the last match wins: for a note at 1000 ms, readings at 995
        // and 1008 both match, and 1008 is returned if it comes later.
        for (s in r.realTimeReadingsDataSet.getValues()) {
            val data = (s.getData() as GraphElementModel)
            val reading = data.reading
            // a reading matches when its timestamp is within 10 ms of the note's
            val timeDiff = abs((reading.timestampLocal.time - note.entryDateTime.millis))
            if (timeDiff <= 10) {
                highlight = reading
            }
        }
        return highlight
    }

    /**
     * Highlights the note's point on the chart.
     * Clears the last highlighted value if clear is true
     */
    fun highlightNote(note: NotesEntity?, clear: Boolean) {
        val r = graphViewModel as? ReadingsChartData
        val notes = r?.notesDataSet
        if (note == null || lineData == null || notes == null) {
            return
        }
        val notesIndex = lineData.getDataSets().indexOf(notes)
        // Picks the first entry whose NoteGroup holds a note with the same id; entries without
        // NoteGroup data are skipped.
        val noteEntry = notes.getValues().firstOrNull { e -> (e.getData() as? NoteGroup)?.notes?.any { it.id == note.id } ?: false}
        noteEntry?.let {
            highlightValue(it.getX(), it.getY(), notesIndex)
            if(clear) setLastHighlighted(null)
        }
    }
    fun highlightEntry(reading: GlucoseReading?) {
        val r = graphViewModel as? ReadingsChartData
        val readingDataSet = r?.realTimeReadingsDataSet
        if (reading == null || lineData == null || readingDataSet == null) {
            return
        }
        val readingIndex = lineData.getDataSets().indexOf(readingDataSet)
        // Entries match when their GraphElementModel reading equals the given one.
        val readingEntry = readingDataSet.getValues().firstOrNull {
            (it.getData() as? GraphElementModel)?.reading == reading
        }

        readingEntry?.let {
            highlightValue(it.getX(), it.getY(), readingIndex)
        }
    }

    fun setViewModel(graphViewModel: ChartBinding?) {
        // Drops the previous data before the new binding is applied.
        clear()

        // This must come before setData, whose check would otherwise compare against the old
        // binding and throw.
        this.graphViewModel = graphViewModel;
        setData(graphViewModel?.chartData)
        val model = this.graphViewModel?.model
        // Without a model the stock axis renderers are restored, so renderers built from an
        // earlier model do not stay in place.
        if (model != null) {
            mAxisRendererLeft = UomYAxisRenderer(
                context,
                mViewPortHandler,
                mAxisLeft, mLeftAxisTransformer, model.UOM, model.yAxis.values
            )

            mXAxisRenderer = HourMarkerXAxisRenderer(
                model.xAxis.values,
                mViewPortHandler, mXAxis, mLeftAxisTransformer
            )
        } else {
            mAxisRendererLeft = YAxisRenderer(
                mViewPortHandler, mAxisLeft,
                mLeftAxisTransformer
            )

            mXAxisRenderer = XAxisRenderer(
                mViewPortHandler,
                mXAxis, mLeftAxisTransformer
            )
        }
        notifyDataSetChanged()

    }
}

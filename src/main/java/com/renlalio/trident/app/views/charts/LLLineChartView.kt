package com.renlalio.trident.app.views.charts

import android.content.Context
import android.util.AttributeSet

import com.renlalio.trident.app.entities.GlucoseReading
import com.renlalio.trident.app.entities.NotesEntity
import com.github.mikephil.charting.charts.LineChart

import d.d.a.a.c.p
import d.d.a.a.e.d_2
import d.d.a.a.h.q
import d.d.a.a.h.t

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

    protected var graphViewModel: ChartBinding? = null
    var highlightLineForNotes: Boolean = true
    override fun r() {
        super.r()
        mRenderer = LineChartRenderer(this, mAnimator, mViewPortHandler)
        setNoDataText("")
    }

    override fun p(highlight: d_2?, callListener: Boolean) {
        // A missing highlight or missing data reaches the listener through L rather than g.
        if (highlight == null || lineData == null) {
            if (callListener) mSelectionListener?.L()
            return
        }
        val baseDataSet = lineData?.i(highlight) ?: return
        // GraphConfig data sets notify the listener but are never highlighted. Note groups do the
        // same when highlightLineForNotes is false.
        if (baseDataSet.a() is GraphConfig) {
            if (callListener) mSelectionListener?.g(baseDataSet, highlight)
            return
        }
        if (baseDataSet.a() is NoteGroup && !highlightLineForNotes) {
            if (callListener) mSelectionListener?.g(baseDataSet, highlight)
            return
        }
        q(arrayOf(highlight))
        if (callListener) mSelectionListener?.g(baseDataSet, highlight)
    }

    override fun setData(data: p?) {
        // Only the current graphViewModel's chartData is accepted and anything else throws, so
        // data must go through setViewModel.
        if (graphViewModel?.chartData != data) throw Exception("Do not set data. Set the graphViewModel instead")
        mData = data
    }

    fun findEntryForNote(note: NotesEntity?): GlucoseReading? {
        graphViewModel ?: return null
        if (note == null || note.glucoseReading == null) return null

        var highlight: GlucoseReading? = null

        // This is a hard cast and throws if graphViewModel is another ChartBinding type.
        val r = graphViewModel as GraphXYViewModel
        for (s in r.realTimeReadingsDataSet.e1()) {
            val data = (s.a() as GraphElementModel)
            val reading = data.reading
            // a reading matches when its timestamp is within 10 ms of the note's
            val timeDiff = abs((reading.timestampLocal.time - note.entryDateTime.millis))
            // The 10 ms window is inclusive: a reading at 1000 matches a note at 1010 but not
            // 1011. There is no break, so the last match wins.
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
        val r = graphViewModel as? GraphXYViewModel
        val notes = r?.notesDataSet
        if (note == null || lineData == null || notes == null) {
            return
        }
        // This is -1 when the notes data set is not part of lineData.
        val notesIndex = lineData.g().indexOf(notes)
        val noteEntry = notes.e1().firstOrNull { e -> (e.a() as? NoteGroup)?.notes?.any { it.id == note.id } ?: false}
        noteEntry?.let {
            n(it.l(), it.c(), notesIndex)
            if(clear) setLastHighlighted(null)
        }
    }
    fun highlightEntry(reading: GlucoseReading?) {
        val r = graphViewModel as? GraphXYViewModel
        val readingDataSet = r?.realTimeReadingsDataSet
        if (reading == null || lineData == null || readingDataSet == null) {
            return
        }
        val readingIndex = lineData.g().indexOf(readingDataSet)
        val readingEntry = readingDataSet.e1().firstOrNull {
            (it.a() as? GraphElementModel)?.reading == reading
        }

        readingEntry?.let {
            n(it.l(), it.c(), readingIndex)
        }
    }

    fun setViewModel(graphViewModel: ChartBinding?) {
        g()

        // This must be assigned before setData, whose check compares against this field.
        this.graphViewModel = graphViewModel;
        setData(graphViewModel?.chartData)
        val model = this.graphViewModel?.model
        if (model != null) {
            mAxisRendererLeft = UomYAxisRenderer(
                context,
                mViewPortHandler,
                mAxisLeft, mLeftAxisTransformer, model.uom, model.yAxis.labels
            )

            mXAxisRenderer = HourMarkerXAxisRenderer(
                model.xAxis.markers,
                mViewPortHandler, mXAxis, mLeftAxisTransformer
            )
        } else {
            mAxisRendererLeft = t(
                mViewPortHandler, mAxisLeft,
                mLeftAxisTransformer
            )

            mXAxisRenderer = q(
                mViewPortHandler,
                mXAxis, mLeftAxisTransformer
            )
        }
        w()

    }
}

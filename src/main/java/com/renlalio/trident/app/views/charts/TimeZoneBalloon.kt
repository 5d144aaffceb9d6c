/*
 * Provides a scrollable chart balloon that shows a time zone change message at a highlighted chart
 * point. The host reads data, x, y and chartView to place it, then calls attachScrollView. That
 * call inflates the note layout, fills it with the source and target zone names and the offset,
 * and makes it visible.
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
import com.renlalio.trident.app.util.TimeZoneOffsetInfo
import com.freestylelibre3.app.gb.R

class TimeZoneBalloon(
    private val model: TimeZoneOffsetInfo,
    private val highlight: com.github.mikephil.charting.highlight.Highlight,
    private val chart: LLLineChartView,
    private val context: Context
) : ScrollableChartHost {

    override val data: Any
        get() = model

    /**
     * The position is offset from the highlighted pixel by 6 dp left and 36 dp up, converted to
     * pixels for the screen density.
     */
    override val x: Float
        get() = highlight.getXPx() - com.github.mikephil.charting.utils.Utils.convertDpToPixel(6F)

    override val y: Float
        get() = highlight.getYPx() - com.github.mikephil.charting.utils.Utils.convertDpToPixel(36F)

    override val chartView: LLLineChartView
        get() = chart

    override fun attachScrollView(balloonScroll: ScrollView) {
        val balloonContent = balloonScroll.findViewById<View>(R.id.balloon_contents) as LinearLayout

        val layoutInflater = LayoutInflater.from(context)
        val noteBalloon: View =
            layoutInflater.inflate(R.layout.noteballoon_content, balloonContent, false)

        val noteContents = noteBalloon.findViewById<View>(R.id.note_contents) as TextView
        // The message string is parsed as HTML, so markup in the resource is rendered.
        noteContents.text = Html.fromHtml(
            context.getString(
                R.string.timeZoneChangeMessage,
                model.getFromZoneName(),
                model.getToZoneName(),
                model.getOffsetDisplay()
            )
        )

        val noteButton = noteBalloon.findViewById<ImageButton>(R.id.noteButton)
        // INVISIBLE hides the button but keeps its layout space.
        noteButton.visibility = View.INVISIBLE

        balloonContent.addView(noteBalloon)
        noteBalloon.invalidate()
        balloonScroll.visibility = View.VISIBLE
        balloonContent.visibility = View.VISIBLE
        balloonContent.invalidate()
    }

    /**
     * The content is set once in attachScrollView, so there is nothing to update here.
     */
    override fun refresh() {
        // no op
    }
}

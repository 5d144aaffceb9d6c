/*
 * Draws line data sets on top of the chart library's line renderer, adding a closed band for
 * HighLowDataSet (highs left to right, then lows right to left), chunked linear fills, circles
 * drawn from cached bitmaps and its own highlight marker. drawCubicBezier builds cubicPath in
 * value space, hands a copy to drawCubicFill, then transforms and strokes the original. drawExtras
 * runs drawHighlights, drawCircles and drawIcons in that order. All passes share mRenderPaint,
 * mHighlightPaint, mXBounds and mCirclesBuffer. Each pass resets what it needs, because
 * createCircleBitmap also changes both paints.
 */
package com.renlalio.trident.app.views.charts

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.data.BaseEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet.Mode
import com.github.mikephil.charting.interfaces.datasets.IDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineScatterCandleRadarDataSet
import com.github.mikephil.charting.renderer.BarLineScatterCandleBubbleRenderer.XBounds
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Renders line data sets; circle bitmaps are cached per data set in mImageCaches, and the
 * highlight, circle and icon passes run in the order set in drawExtras().
 */
class LineChartRenderer(graph: LLLineChartView, animator: ChartAnimator, viewPortHandler: ViewPortHandler) :
    com.github.mikephil.charting.renderer.LineChartRenderer(graph, animator, viewPortHandler) {
    /**
     * Reused for the triangle marker and both highlight lines in drawHighlights; it is reset
     * before each shape.
     */
    private val mHighlightLinePath = Path()
    /**
     * Keyed by data set instance; entries are added in drawCircles() and never removed here, so each data
     * set drawn keeps its cache for the renderer's lifetime.
     */
    private val mImageCaches = HashMap<IDataSet<*>, CircleImageCache>()
    /**
     * One reused x,y pair, so the per-point loops in drawCircles() allocate nothing.
     */
    private val mCirclesBuffer = FloatArray(2)

    /**
     * For HighLowDataSet the spline already holds the highs and the lows in reverse, so closing it
     * makes the band. Other sets are first run down to the fill line. The spline is closed and
     * transformed in place, so callers must pass a path they no longer need.
     */
    protected override fun drawCubicFill(canvas: Canvas, dataSet: ILineDataSet, spline: Path, trans: Transformer, bounds: XBounds) {
        canvas.save()

        if (dataSet !is HighLowDataSet) {
            val fillMin: Float = dataSet.getFillFormatter().getFillLinePosition(dataSet, mChart)

            // Close the spline down to the fill line
            val entryForIndex: Entry = dataSet.getEntryForIndex(bounds.min + bounds.range)
            // bounds.min + bounds.range is the last visible index; with min 10 and range 5 the
            // spline drops under entry 15 and returns under entry 10.
            spline.lineTo(entryForIndex.getX(), fillMin)
            spline.lineTo(dataSet.getEntryForIndex(bounds.min).getX(), fillMin)
        }
        spline.close()
        trans.pathValueToPixel(spline)
        val drawable: Drawable? = dataSet.getFillDrawable()
        if (drawable != null) {
            drawFilledPath(canvas, spline, drawable)
        } else {
            drawFilledPath(canvas, spline, dataSet.getFillColor(), dataSet.getFillAlpha())
        }
        canvas.restore()
    }

    init {
        // Set once at construction; drawCubicBezier() sets it again because createCircleBitmap and
        // drawHighlights change the same shared paint.
        mRenderPaint.strokeCap = Paint.Cap.ROUND
    }

    /**
     * Builds a closed polygon in value space for entries startIndex..endIndex inclusive, writing
     * into outputPath. The y values are scaled by the animator's phaseY, but fillMin is not, so
     * the base stays fixed while the line grows.
     */
    private fun buildFilledPath(dataSet: ILineDataSet, startIndex: Int, endIndex: Int, outputPath: Path) {
        var fillMin = dataSet.getFillFormatter().getFillLinePosition(dataSet, mChart)

        val phaseY = mAnimator.getPhaseY()
        val isDrawSteppedEnabled = dataSet.getMode() == Mode.STEPPED

        // This is the caller's buffer, not a copy; reset() discards whatever the previous chunk
        // left in it.
        var filled: Path = outputPath

        filled.reset()

        val firstEntry: Entry = dataSet.getEntryForIndex(startIndex)

        filled.moveTo(firstEntry.getX(), fillMin)
        filled.lineTo(firstEntry.getX(), firstEntry.getY() * phaseY)

        var currentEntry: Entry? = null
        var previousEntry: BaseEntry? = null

        // In stepped mode each point first gets a horizontal run at the previous y. Entries (0,5)
        // then (1,8) add lineTo(1,5) and then lineTo(1,8). When startIndex equals endIndex the
        // loop is empty and currentEntry stays null.
        for (x in startIndex + 1..endIndex) {
            currentEntry = dataSet.getEntryForIndex(x)

            if (isDrawSteppedEnabled && previousEntry != null) {
                filled.lineTo(currentEntry!!.getX(), previousEntry.getY() * phaseY)
            }

            filled.lineTo(currentEntry!!.getX(), currentEntry.getY() * phaseY)
            previousEntry = currentEntry
        }

        // The band returns along the lows from right to left, so the filled area lies between
        // highs and lows rather than down to fillMin.
        if (dataSet is HighLowDataSet) {
            var reverseCurrentEntry : Entry? = null
            var reversePreviousEntry : BaseEntry? = null

            // We want to reverse over the series, starting at the end of the selection and working backwards
            for (x in endIndex downTo startIndex) {
                reverseCurrentEntry = dataSet.getLowValue(x)

                // So we don't draw anything in regions where we haven't collected data,
                // it's nice to have horizontal splines stretch over all of the selection,
                // but it looks *really* stupid when it draws lines to 0
                if (reverseCurrentEntry != null) {
                    if (isDrawSteppedEnabled && reversePreviousEntry != null) {
                        filled.lineTo(reverseCurrentEntry.getX(), reversePreviousEntry.getY() * phaseY)
                    }
                    filled.lineTo(reverseCurrentEntry.getX(), reverseCurrentEntry.getY() * phaseY)
                    reversePreviousEntry = reverseCurrentEntry
                }
            }
            // Returns to the first high point; close() then adds the vertical segment back to the
            // start point on the fill line at the same x.
            filled.lineTo(firstEntry.getX(), firstEntry.getY() * phaseY)

        } else if (currentEntry != null) {
            // Drops to the fill line under the last entry; close() then runs along the fill line
            // back to the start.
            filled.lineTo(currentEntry.getX(), fillMin)
        }
        filled.close()
    }

    /**
     * Draws a cubic line.
     */
    protected override fun drawCubicBezier(dataSet: ILineDataSet) {
        // Without a chart there are no transformer or bounds, so the library's own drawing is
        // used.
        if (mChart == null) {
            super.drawCubicBezier(dataSet)
        } else {
            mRenderPaint.strokeJoin = Paint.Join.ROUND
            mRenderPaint.strokeCap = Paint.Cap.ROUND
            val phaseY: Float = mAnimator.getPhaseY()
            val trans: Transformer = mChart.getTransformer(dataSet.getAxisDependency())
            // Sets the visible index range for this data set. drawCircles, drawHighlights and
            // drawIcons overwrite the same field.
            mXBounds.set(mChart, dataSet)
            val intensity = dataSet.getCubicIntensity()
            cubicPath.reset()

            // A range of at least 1 means two or more visible entries, the minimum for one curve
            // segment.
            if (mXBounds.range >= 1) {
                // Construct the path based on the entry's
                var prevPrev: Entry? = null
                // prev is clamped to index 0, so at mXBounds.min = 0 both prev and cur are entry 0
                // and the first segment repeats it as padding. At min = 3, prev is entry 2 and cur
                // is entry 3.
                var prev: Entry? = dataSet.getEntryForIndex(Math.max(mXBounds.min + 1 - 2, 0))
                var cur: Entry? = dataSet.getEntryForIndex(Math.max(mXBounds.min + 1 - 1, 0))
                var next: Entry? = cur
                var nextIndex = -1
                if (cur == null) {
                    // Returning here skips the fill and the stroke for this data set in this
                    // frame.
                    return
                }

                // let the spline start
                cubicPath.moveTo(cur.getX(), cur.getY() * phaseY)

                // Each step moves the prevPrev/prev/cur/next window one entry right. At the last
                // entry nextIndex is clamped, so next equals cur.
                var j = mXBounds.min + 1

                while (j <= mXBounds.range + mXBounds.min) {
                    prevPrev = prev
                    prev = cur
                    if (nextIndex == j) {
                        cur = next
                    } else {
                        cur = dataSet.getEntryForIndex(j)
                    }
                    nextIndex = if (j + 1 < dataSet.getEntryCount()) j + 1 else j
                    next = dataSet.getEntryForIndex(nextIndex)
                    // A gap only skips this segment. The next cubicTo starts from the last point
                    // drawn, so the curve bridges the gap.
                    if (prevPrev == null || prev == null || cur == null || next == null) {
                        j++
                        continue
                    }
                    // The first control point is prev plus intensity times (cur - prevPrev); the
                    // second is cur minus intensity times (next - prev). With intensity 0.2 and x
                    // values 0, 1, 2, 3 this gives control x values of 1.4 and 1.6.
                    val prevDx: Float = (cur.getX() - prevPrev.getX()) * intensity
                    val prevDy: Float = (cur.getY() - prevPrev.getY()) * intensity

                    // If we're at the beginning, add padding by duplicating entry's
                    val curDx: Float = (next.getX() - prev.getX()) * intensity
                    val curDy: Float = (next.getY() - prev.getY()) * intensity

                    // the path
                    cubicPath.cubicTo(prev.getX() + prevDx, (prev.getY() + prevDy) * phaseY,
                            cur.getX() - curDx,
                            (cur.getY() - curDy) * phaseY, cur.getX(), cur.getY() * phaseY)
                    j++
                }

                // a low line below the highs
                if (dataSet is HighLowDataSet && dataSet.getLowValue(mXBounds.min + mXBounds.range) != null) {
                    var prevPrevLow: Entry? = null
                    var prevLow: Entry? = dataSet.getLowValue(mXBounds.min + mXBounds.range)
                    var curLow: Entry? = dataSet.getLowValue(mXBounds.min + mXBounds.range)
                    var nextLow: Entry? = curLow
                    var nextIndexLow = -1
                    // The outer check already requires a low at the right end; without one the
                    // highs are drawn alone.
                    if (prevLow == null || curLow == null) {
                        return
                    }

                    // let the spline start
                    cubicPath.lineTo(prevLow.getX(), prevLow.getY() * phaseY)
                    // prevLow and curLow both start at the right edge low, so the first low
                    // segment repeats it as padding. nextIndexLow is clamped at index 0, not at
                    // mXBounds.min, so when min > 0 the leftmost tangent uses the low just outside
                    // the visible range.
                    var j = mXBounds.min + mXBounds.range - 1

                    while (j >= mXBounds.min) {
                        prevPrevLow = prevLow
                        prevLow = curLow
                        if (nextIndexLow == j) {
                            curLow = nextLow
                        } else {
                            curLow = dataSet.getLowValue(j)
                        }
                        nextIndexLow = if (j - 1 >= 0) j - 1 else j
                        nextLow = dataSet.getLowValue(nextIndexLow)
                        if (prevPrevLow == null || prevLow == null || curLow == null || nextLow == null) {
                            j--
                            continue
                        }
                        // These mirror prevDx/prevDy and curDx/curDy above, using the lows visited
                        // in right to left order.
                        val curlDx: Float = (curLow.getX() - prevPrevLow.getX()) * intensity
                        val curlDy: Float = (curLow.getY() - prevPrevLow.getY()) * intensity

                        // If we're at the beginning, add padding by duplicating entry's
                        val cupDx: Float = (nextLow.getX() - prevLow.getX()) * intensity
                        val cupDy: Float = (nextLow.getY() - prevLow.getY()) * intensity

                        // the path
                        cubicPath.cubicTo(prevLow.getX() + curlDx, (prevLow.getY() + curlDy) * phaseY,
                                curLow.getX() - cupDx,
                                (curLow.getY() - cupDy) * phaseY, curLow.getX(), curLow.getY() * phaseY)
                        j--
                    }


                }
            } // else no chart points to draw
            // The fill gets a copy because drawCubicFill() closes and transforms the path it is given.
            // cubicPath must stay open and in value space until its own transform below.
            if (dataSet.isDrawFilledEnabled()) {
                cubicFillPath.reset()
                cubicFillPath.addPath(cubicPath)

                drawCubicFill(mBitmapCanvas, dataSet, cubicFillPath, trans, mXBounds)
                // Both branches stroke; the fill was already drawn onto mBitmapCanvas, so the line
                // is painted over it.
                mRenderPaint.style = (Paint.Style.STROKE)
            } else {
                mRenderPaint.style = (Paint.Style.STROKE)
            }
            mRenderPaint.setColor(dataSet.getColor())
            // Transforms cubicPath in place; this must come after the copy for the fill, which
            // takes its own transform.
            trans.pathValueToPixel(cubicPath)
            mBitmapCanvas.drawPath(cubicPath, mRenderPaint)
            mRenderPaint.setPathEffect(null)
        }
    }

    /**
     * Fills the visible range in chunks that share their boundary entry, so adjacent polygons meet
     * without a gap. With min 0 and range 300 the chunks are [0,128], [128,256] and [256,300]. The
     * next start, 384, exceeds 300, which ends the loop. A range of 256 also builds a one-entry
     * chunk [256,256].
     */
    protected override fun drawLinearFill(canvas: Canvas, dataSet: ILineDataSet, trans: Transformer, bounds: XBounds) {
        canvas.save()

        // Reuses the inherited buffer; buildFilledPath resets it for each chunk.
        var filled : Path = mGenerateFilledPathBuffer

        val chunkSize: Int = 128

        val startingIndex = bounds.min
        val endingIndex = bounds.range + bounds.min
        var iterations = 0
        var currentStartIndex: Int
        var currentEndIndex: Int

        // Fill the path in chunks of chunkSize entries
        do {
            currentStartIndex = iterations * chunkSize + startingIndex
            currentEndIndex = currentStartIndex + chunkSize
            if (currentEndIndex > endingIndex) {
                currentEndIndex = endingIndex
            }

            if (currentStartIndex <= currentEndIndex) {
                buildFilledPath(dataSet, currentStartIndex, currentEndIndex, filled)
                trans.pathValueToPixel(filled)

                val drawable : Drawable? = dataSet.getFillDrawable()
                if (drawable != null) {
                    drawFilledPath(canvas, filled, drawable)
                } else {
                    drawFilledPath(canvas, filled, dataSet.getFillColor(), dataSet.getFillAlpha())
                }
            }
            iterations++
        } while (currentStartIndex <= currentEndIndex)
        canvas.restore()
    }

    /**
     * Draws a circle bitmap at each visible entry, one cache per data set. Bitmaps are regenerated
     * only when resizeCircleBitmaps reports a different circle color count; otherwise the bitmaps
     * from earlier frames are reused. The highlighted point is enlarged 1.5 times and given a
     * freshly built bitmap.
     */
    protected override fun drawCircles(canvas: Canvas) {
        canvas.save()
        mRenderPaint.style = (Paint.Style.FILL)
        val phaseY: Float = mAnimator.getPhaseY()
        mCirclesBuffer[0] = 0.0f
        mCirclesBuffer[1] = 0.0f
        val dataSets: MutableList<ILineDataSet> = mChart.lineData.getDataSets()
        var i = 0
        while (i < dataSets.size) {
            val dataSet: ILineDataSet = dataSets[i]
            if (dataSet.isVisible && dataSet.isDrawCirclesEnabled()) {
                val entryCount = dataSet.getEntryCount()
                if (entryCount == 0) {
                    i++
                    continue
                }
                mCirclePaintInner.setColor(dataSet.getCircleHoleColor())
                val trans: Transformer = mChart.getTransformer(dataSet.getAxisDependency())
                mXBounds.set(mChart, dataSet)
                val circleRadius = dataSet.getCircleRadius()
                val circleHoleRadius = dataSet.getCircleHoleRadius()
                // A hole is drawn only when enabled, its radius is positive and it is strictly
                // smaller than the circle.
                val mDrawCircleHole = dataSet.isDrawCircleHoleEnabled() && circleHoleRadius < circleRadius && circleHoleRadius > 0.0f
                // 0x00112233 is the chart library's "no color" marker
                val drawTransparentCircleHole = mDrawCircleHole && dataSet.getCircleHoleColor() == 0x00112233
                var imageCache: CircleImageCache
                if (mImageCaches.containsKey(dataSet)) {
                    imageCache = mImageCaches[dataSet]!!
                } else {
                    imageCache = CircleImageCache()
                    mImageCaches.put(dataSet, imageCache)
                }
                if (imageCache.resizeCircleBitmaps(dataSet)) {
                    imageCache.updateCache(dataSet, mDrawCircleHole, drawTransparentCircleHole)
                }
                // Uses the last highlight, while drawHighlights uses the first; they match when
                // one point is highlighted.
                val highlightedEntry = getLineChart().highlighted?.lastOrNull()

                // Draw the cached circle bitmaps, enlarging the highlighted one
                for (j in mXBounds.min..mXBounds.range + mXBounds.min) {
                    // Stops at the first missing entry rather than skipping it.
                    val e = dataSet.getEntryForIndex(j) ?: break
                    mCirclesBuffer[0] = e.getX()
                    mCirclesBuffer[1] = e.getY() * phaseY
                    trans.pointValuesToPixel(mCirclesBuffer)
                    var circleBitmap: Bitmap? = imageCache.getBitmap(j)
                    var size = circleRadius
                    if (dataSet.isHighlightEnabled() && highlightedEntry != null &&
                            highlightedEntry.getDataSetIndex() == i && dataSet.getEntryForXValue(highlightedEntry.getX(), highlightedEntry.getY()) == e) {
                        size = circleRadius * 1.5f
                        // The enlarged bitmap is built every frame and never cached.
                        circleBitmap = imageCache.createCircleBitmap(dataSet, size, j, drawTransparentCircleHole, circleHoleRadius * 1.5f, mDrawCircleHole)
                    }
                    if (circleBitmap != null) {
                        // Offsets by size so the bitmap's top left corner places the circle over
                        // the point.
                        canvas.drawBitmap(circleBitmap, mCirclesBuffer[0] - size, mCirclesBuffer[1] - size, null)
                    }
                }
            }
            i++
        }
        canvas.restore()
    }

    /**
     * Left empty so that the library's highlight lines are not drawn; drawHighlights draws them
     * through drawExtras instead.
     */
    protected override fun drawHighlightLines(c: Canvas?, x: Float, y: Float, set: ILineScatterCandleRadarDataSet<*>?) {}

    /**
     * Draws a downward triangle at the top of the canvas above the first highlighted entry, 10dp
     * high with a 20dp base. A line runs from its tip to the content bottom, and an optional
     * horizontal line crosses the content at the entry's y.
     */
    fun drawHighlights(canvas: Canvas) {
        val lineData = mChart.lineData
        val activeHighlight = getLineChart().highlighted?.firstOrNull()
        if (lineData == null || activeHighlight == null) return
        val entry : Entry? = lineData.getEntryForHighlight(activeHighlight)
        val set : ILineDataSet? = lineData.getDataSetForEntry(entry)

        if (entry != null && set != null && set.isHighlightEnabled()) {
            val left = set.getEntryIndex(entry)

            mXBounds.set(mChart, set)
            var trans :Transformer = mChart.getTransformer(set.getAxisDependency())

            // y is scaled by phaseY so the marker follows the animated line.
            var pix = trans.getPixelForValues(entry.getX(), entry.getY() * mAnimator.getPhaseY())
            var xPix : Float = pix.x.toFloat()
            var yPix : Float = pix.y.toFloat()

            canvas.save()

            // These must be set on every call, because createCircleBitmap leaves mHighlightPaint
            // as a 1dp black stroke.
            mHighlightPaint.color = set.getHighLightColor()
            mHighlightPaint.strokeWidth = set.getHighlightLineWidth()
            mHighlightPaint.pathEffect = set.getDashPathEffectHighlight()

            if (set.isVerticalHighlightIndicatorEnabled()) {
                mRenderPaint.style = Paint.Style.FILL
                // When there is no circle color for this index, the triangle keeps whatever color
                // mRenderPaint last held.
                if (left < set.getCircleColorCount()) {
                    mRenderPaint.color = set.getCircleColor(left)
                }
                var size : Float = Utils.convertDpToPixel(10f)
                mHighlightLinePath.reset()
                mHighlightLinePath.moveTo(xPix - size, 0f)
                mHighlightLinePath.lineTo(xPix + size, 0f)
                mHighlightLinePath.lineTo(xPix, size)
                mHighlightLinePath.close()
                canvas.drawPath(mHighlightLinePath, mRenderPaint)

                mHighlightLinePath.reset()
                mHighlightLinePath.moveTo(xPix, size)

                mHighlightLinePath.lineTo(xPix, mViewPortHandler.contentBottom())

                canvas.drawPath(mHighlightLinePath, mHighlightPaint)
            }

            if (set.isHorizontalHighlightIndicatorEnabled()) {

                mHighlightLinePath.reset()
                mHighlightLinePath.moveTo(mViewPortHandler.contentLeft(), yPix)
                mHighlightLinePath.lineTo(mViewPortHandler.contentRight(), yPix)

                canvas.drawPath(mHighlightLinePath, mHighlightPaint)
            }

            canvas.restore()
        }

    }

    fun getLineChart() : LLLineChartView {
        // The cast holds because the constructor accepts only an LLLineChartView as the chart.
        return mChart as LLLineChartView
    }

    /**
     * Highlights are drawn first, so circles and icons are painted over the highlight lines.
     */
    override fun drawExtras(canvas: Canvas) {
        drawHighlights(canvas)
        drawCircles(canvas)
        drawIcons(canvas)
    }

    /**
     * Draws each visible entry's icon at its pixel position, shifted by the data set's icon offset
     * converted from dp.
     */
    fun drawIcons(canvas: Canvas) {
        canvas.save();

        mRenderPaint.setStyle(Paint.Style.FILL)
        mCirclesBuffer[0] = 0f
        mCirclesBuffer[1] = 0f
        var dataSets: MutableList<ILineDataSet> = mChart.getLineData().getDataSets()
        for (i in 0..dataSets.size - 1) {
            val dataSet = dataSets[i]
            if (dataSet.isVisible && dataSet.isDrawIconsEnabled() && dataSet.getEntryCount() != 0) {
                val trans: Transformer = mChart.getTransformer(dataSet.getAxisDependency())
                mXBounds.set(mChart, dataSet)
                // Returns a flat array of x,y pixel pairs for entries mXBounds.min..mXBounds.max.
                // Pair j/2 maps back to entry min + j/2; for example j = 4 is entry min + 2.
                val pts = trans.generateTransformedValuesLine(dataSet,
                         mAnimator.getPhaseX(), mAnimator.getPhaseY(), mXBounds.min, mXBounds.max)
                // The offset comes from a pooled MPPointF; it is recycled after the loop, and the
                // data set's own offset is left unchanged.
                var iconsOffset: MPPointF = MPPointF.getInstance(dataSet.getIconsOffset())
                iconsOffset.x = Utils.convertDpToPixel(iconsOffset.x)
                iconsOffset.y = Utils.convertDpToPixel(iconsOffset.y)
                // When pts is empty the range 0..-2 is empty and nothing is drawn.
                for (j in 0..pts.size - 2 step 2) {
                    var x = pts[j]
                    var y = pts[j + 1]
                    val entry : BaseEntry = dataSet.getEntryForIndex((j / 2) + mXBounds.min)

                    val icon = entry.getIcon()

                    if (icon != null && dataSet.isDrawIconsEnabled()) {
                        Utils.drawImage(
                                canvas,
                                icon,
                                (x + iconsOffset.x).toInt(),
                                (y + iconsOffset.y).toInt(),
                                icon.intrinsicWidth,
                                icon.intrinsicHeight
                        )
                    }

                }
                MPPointF.recycleInstance(iconsOffset)
            }
        }

        canvas.restore()
    }


    /**
     * Caches the bitmaps for the circles of the DataSets.
     */
    private inner class CircleImageCache {
        /**
         * array of bitmap references, one for each circle color of the dataset
         */
        private var circleBitmaps: Array<Bitmap?> = arrayOfNulls(0)
        /**
         * circle path buffer for drawing with a hole
         */
        private val circlePathBuffer = Path()

        /**
         * Updates the bitmap cache for the provided dataset.
         */
        fun updateCache(set: ILineDataSet, mDrawCircleHole: Boolean, drawTransparentCircleHole: Boolean) {
            // Fills one bitmap per circle color at the set's normal radius; the array was sized to
            // the color count by resizeCircleBitmaps.
            val colorCount = set.getCircleColorCount()
            val radius = set.getCircleRadius()
            val holeRadius = set.getCircleHoleRadius()

            if (colorCount > 0) {
                for (i in 0..colorCount - 1) {
                    circleBitmaps[i] = createCircleBitmap(set, radius, i, drawTransparentCircleHole, holeRadius, mDrawCircleHole)
                }
            }
        }

        /**
         * Cycles through the colors by entry index: with 3 colors, entry 7 uses bitmap 1.
         */
        fun getBitmap(index: Int): Bitmap? {
            return circleBitmaps[index % circleBitmaps.size]
        }

        /**
         * The bitmap side is 2.1 times the radius plus the 1dp line width in pixels, truncated.
         * The circle sits at r + w/2 and its ring stroke reaches w/2 beyond r, so the drawing
         * spans 2r + w and fits. For example, r = 4 and w = 2 give a side of 10. This method
         * changes the shared mRenderPaint color and mHighlightPaint.
         */
        fun createCircleBitmap(set: ILineDataSet, circleRadius: Float, index: Int, drawTransparentCircleHole: Boolean, holeRadius: Float, mDrawCircleHole : Boolean): Bitmap {
            // Set up the paint

            val circLineWidth = 1f

            val clipLineWidth = Utils.convertDpToPixel(circLineWidth)
            // Set up the bitmap to render the circle to

            val shadWidth : Int = (((circleRadius * 2.1) + clipLineWidth).toInt())
            val shadHeight : Int = (((circleRadius * 2.1) + clipLineWidth).toInt())

            val circleBitmap = Bitmap.createBitmap(shadWidth, shadHeight, Bitmap.Config.ARGB_4444)
            val cBitmap = Canvas(circleBitmap)


            mRenderPaint.color = set.getCircleColor(index)


            mHighlightPaint.color = (Color.BLACK)
            mHighlightPaint.strokeWidth = clipLineWidth
            mHighlightPaint.pathEffect = null
            mHighlightPaint.style = Paint.Style.STROKE

            var clipRadius : Float = circleRadius

            // The outer circle runs clockwise and the inner one counter-clockwise, so under the
            // default winding fill the hole is left unpainted. This branch centers at circleRadius
            // without the w/2 offset and draws no ring.
            if (drawTransparentCircleHole) {
                circlePathBuffer.reset()
                circlePathBuffer.addCircle(circleRadius, circleRadius, circleRadius, Path.Direction.CW)
                circlePathBuffer.addCircle(circleRadius, circleRadius, holeRadius, Path.Direction.CCW)
                cBitmap.drawPath(circlePathBuffer, mRenderPaint)
            } else {
                // Draw the base circle
                cBitmap.drawCircle(circleRadius + (clipLineWidth / 2), circleRadius + (clipLineWidth / 2), circleRadius, mRenderPaint)
                // Draw the hole
                if (mDrawCircleHole) {
                    cBitmap.drawCircle(circleRadius + (clipLineWidth / 2), circleRadius + (clipLineWidth / 2), holeRadius, mCirclePaintInner)
                }

                // A fully transparent circle color gets no black ring.
                if (mRenderPaint.color != Color.TRANSPARENT) {
                    // Now draw the ring on the top
                    cBitmap.drawCircle(circleRadius + (clipLineWidth / 2), circleRadius + (clipLineWidth / 2), clipRadius, mHighlightPaint)
                }
            }
            return circleBitmap
        }

        /**
         * Sets up the cache, returns true if a change was made
         */
        fun resizeCircleBitmaps(set: ILineDataSet): Boolean {
            // Replaces the array with nulls when the color count differs and returns true so that
            // the caller repopulates it. A matching count keeps the existing bitmaps; a count of 0
            // on a fresh cache also returns false.
            val requiredBitmaps: Int = set.getCircleColorCount()

            if (circleBitmaps.size != requiredBitmaps) {
                circleBitmaps = arrayOfNulls(requiredBitmaps)
                return true
            }
            return false
        }
    }


}

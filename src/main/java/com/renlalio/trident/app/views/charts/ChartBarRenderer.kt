package com.renlalio.trident.app.views.charts

import android.graphics.Canvas
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.interfaces.dataprovider.ChartInterface
import com.github.mikephil.charting.renderer.HorizontalBarChartRenderer
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler

class ChartBarRenderer(
	chart: BarDataProvider,
	animator: ChartAnimator,
	viewPortHandler: ViewPortHandler
) : HorizontalBarChartRenderer(chart, animator, viewPortHandler) {

	// Values are always allowed to be drawn
	protected override fun isDrawingValuesAllowed(chart: ChartInterface?): Boolean {
		// This always returns true, so the first check in drawValues() never returns early.
		return true
	}

	override fun drawValues(c: Canvas) {
		if (!isDrawingValuesAllowed(mChart)) return

		val dataSets = mChart.getBarData().getDataSets()

		// Offset of the value text from the bar - 5 dp
		val textOffset5px: Float = Utils.convertDpToPixel(5.0f)

		val inverted = mChart.isDrawValueAboveBarEnabled()

		val dataSetCount = mChart.getBarData().getDataSetCount()
		if (dataSetCount > 0) {
			var iDataSet = 0
			while (iDataSet < dataSetCount) {
				val dataSet = dataSets[iDataSet]

				// Skip data sets whose values are not drawn
				if (!shouldDrawValues(dataSet)) {
					iDataSet++
					continue
				}

				// Whether the axis of this data set is inverted
				val isInverted: Boolean = mChart.isInverted(dataSet.getAxisDependency())

				// Apply the value text style once for the whole data set
				applyValueTextStyle(dataSet)

				// Half the measure of "10" in the value paint is added to every text y.
				val yOffset = Utils.calcTextHeight(mValuePaint, "10") / 2.0f

				val formatter = dataSet.getValueFormatter()
				val barBuffer = mBarBuffers[iDataSet]

				val phaseY = mAnimator.getPhaseY()

				// Position of icon
				val iconsOffset = MPPointF.getInstance(dataSet.getIconsOffset())
				iconsOffset.x = Utils.convertDpToPixel(iconsOffset.x)
				iconsOffset.y = Utils.convertDpToPixel(iconsOffset.y)

				if (!dataSet.isStacked()) {
					var bufferIndex = 0

					// The bound scales with mAnimator.getPhaseX(). With a 40-float buffer and a factor of
					// 0.5, the loop stops at index 20, which is five bars of four floats each.
					while (bufferIndex < barBuffer.buffer.size * mAnimator.getPhaseX()) {
						val y = (barBuffer.buffer[bufferIndex + 1] + barBuffer.buffer[bufferIndex + 3]) / 2.0f

						// The first slot-1 failure ends this data set. A failing isInBoundsBottom() check below
						// skips only one bar.
						if (!mViewPortHandler.isInBoundsTop(barBuffer.buffer[bufferIndex + 1]))
							break

						if (!mViewPortHandler.isInBoundsX(barBuffer.buffer[bufferIndex]) ||
							!mViewPortHandler.isInBoundsBottom(barBuffer.buffer[bufferIndex + 1])) {
							bufferIndex += 4
							continue
						}

						// Each bar takes four buffer floats, so buffer index 8 is entry 2.
						val bar = dataSet.getEntryForIndex(bufferIndex / 4)
						val value = bar.getY()

						// Text to be drawn
						val valueText = formatter.getFormattedValue(value, bar, iDataSet, mViewPortHandler)
						val textWidth = Utils.calcTextWidth(mValuePaint, valueText).toFloat()

						// Non-negative values use negativeOffset. With a text width of 30 and an
						// offset of 5, the offsets are -35 and 5.
						var negativeOffset = if (inverted) textOffset5px else -(textWidth + textOffset5px)
						var positiveOffset = if (inverted) -(textWidth + textOffset5px) else textOffset5px

						// This mirroring swaps the two offsets: -(-35) - 30 = 5 and -5 - 30 = -35.
						if (isInverted) {
							negativeOffset = -negativeOffset - textWidth
							positiveOffset = -positiveOffset - textWidth
						}

						if (dataSet.isDrawValuesEnabled()) {
								// Draw text at calculated location
								drawValue(c, valueText, barBuffer.buffer[bufferIndex + 2] + if (value >= 0.0f) negativeOffset else positiveOffset, y + yOffset,
									dataSet.getValueTextColor(bufferIndex / 2))
						}
						// Draw icon
						if (bar.getIcon() != null && dataSet.isDrawIconsEnabled()) {
							val icon = bar.getIcon()

							Utils.drawImage(c, icon,
								(barBuffer.buffer[bufferIndex + 2] + (if (value >= 0.0f) negativeOffset else
									positiveOffset) + iconsOffset.x).toInt(),
								(y + iconsOffset.y).toInt(),
								icon.intrinsicWidth, icon.intrinsicHeight)
						}
						bufferIndex += 4
					}
				} else {
					// Stacked bars
					val transformer = mChart.getTransformer(dataSet.getAxisDependency())
					var bufferIndex = 0
					var index = 0

					while (index < dataSet.getEntryCount() * mAnimator.getPhaseX()) {
						val barEntry = dataSet.getEntryForIndex(index)
						val valueTextColor = dataSet.getValueTextColor(index)
						val vals = barEntry.getYVals()

						if (vals != null) {
							// Draw stacked values
							val transformed = FloatArray(vals.size * 2)

							var posY = 0.0f
							// Negative pieces start from -getNegativeSum() and move toward zero. Positive
							// pieces accumulate upward from 0.
							var negY: Float = -barEntry.getNegativeSum()

							// Fill the stack values to transform
							var k = 0
							var t = 0
							while (k < transformed.size) {
								val value = vals[t]
								val yValue: Float

								// Example with vals [3, -2, 4] and getNegativeSum() = 2: the yValues are 3, -2
								// and 7, and negY ends at 0. Only even slots are filled, and odd
								// slots stay 0.
								if (value == 0.0f && (posY == 0.0f || negY == 0.0f)) {
									// Take care of the situation of a 0.0 value,
									// which overlaps a non-zero bar
									yValue = value
								} else if (value >= 0.0f) {
									posY += value
									yValue = posY
								} else {
									yValue = negY
									negY -= value
								}

								transformed[k] = yValue * phaseY
								k += 2
								t++
							}

							// The loop below reads the values back from transformed, so pointValuesToPixel() must
							// be called before it.
							transformer.pointValuesToPixel(transformed)

							var m = 0
							while (m < transformed.size) {
								// Slot m holds stack value m / 2.
								val value = vals[m / 2]
								val text = formatter.getFormattedValue(value, barEntry, iDataSet, mViewPortHandler)
								val textWidth = Utils.calcTextWidth(mValuePaint, text).toFloat()

								var negativeOffset = if (inverted) textOffset5px else -(textWidth + textOffset5px)
								var positiveOffset = if (inverted) -(textWidth + textOffset5px) else textOffset5px

								if (isInverted) {
									negativeOffset = -negativeOffset - textWidth
									positiveOffset = -positiveOffset - textWidth
								}

								// The && terms bind first. posY and negY are the totals after the
								// whole stack, not per piece.
								val drawBelow = value == 0.0f && negY == 0.0f && posY > 0.0f || value < 0.0f
								val px = transformed[m] + if (drawBelow) positiveOffset else negativeOffset
								// bufferIndex moves only once per entry, so every piece of a stack
								// shares this y.
								val py = (barBuffer.buffer[bufferIndex + 1] + barBuffer.buffer[bufferIndex + 3]) / 2.0f

								if (!mViewPortHandler.isInBoundsTop(py))
									break

								if (!mViewPortHandler.isInBoundsX(px) || !mViewPortHandler.isInBoundsBottom(py)) {
									m += 2
									continue
								}

								if (dataSet.isDrawValuesEnabled()) {
									// Draw text at calculated location
									drawValue(c, text, px, py + yOffset, valueTextColor)
								}
								if (barEntry.getIcon() != null && dataSet.isDrawIconsEnabled()) {
									val icon = barEntry.getIcon()

									Utils.drawImage(c, icon,
										(px + iconsOffset.x).toInt(),
										(py + iconsOffset.y).toInt(),
										icon.intrinsicWidth, icon.intrinsicHeight)
								}
								m += 2
							}
						} else {
							// Entry without stack values
							if (!mViewPortHandler.isInBoundsTop(barBuffer.buffer[bufferIndex + 1]))
								break

							if (!mViewPortHandler.isInBoundsX(barBuffer.buffer[bufferIndex]) ||
								!mViewPortHandler.isInBoundsBottom(barBuffer.buffer[bufferIndex + 1])) {
								bufferIndex += 4
								index++
								continue
							}

							// Text to be drawn
							val valueText = formatter.getFormattedValue(barEntry.getY(), barEntry,
								iDataSet,
								mViewPortHandler)
							val textWidth = Utils.calcTextWidth(mValuePaint, valueText).toFloat()

							var negativeOffset = if (inverted) textOffset5px else -(textWidth + textOffset5px)
							var positiveOffset = if (inverted) -(textWidth + textOffset5px) else textOffset5px

							if (isInverted) {
								negativeOffset = -negativeOffset - textWidth
								positiveOffset = -positiveOffset - textWidth
							}

							if (dataSet.isDrawValuesEnabled()) {
								// Draw text at calculated location
								drawValue(c, valueText, barBuffer.buffer[bufferIndex + 2] +
									if (barEntry.getY() >= 0.0f) negativeOffset else positiveOffset,
									barBuffer.buffer[bufferIndex + 1] + yOffset,
									valueTextColor)
							}
							// Draw icon
							if (barEntry.getIcon() != null && dataSet.isDrawIconsEnabled()) {
								val icon = barEntry.getIcon()

								Utils.drawImage(c, icon,
									(barBuffer.buffer[bufferIndex + 2] + (if (barEntry.getY() >= 0.0f) negativeOffset else
										positiveOffset) + iconsOffset.x).toInt(),
									(barBuffer.buffer[bufferIndex + 1] + iconsOffset.y).toInt(),
									icon.intrinsicWidth, icon.intrinsicHeight)
							}
						}
						// A stacked entry uses four floats per value. Three values take 12 floats.
						bufferIndex += if (vals == null) 4 else vals.size * 4
						index++
					}
				}
				// The point from getInstance() is handed back once per data set, after all of its bars.
				MPPointF.recycleInstance(iconsOffset)
				iDataSet++
			}
		}
	}
}

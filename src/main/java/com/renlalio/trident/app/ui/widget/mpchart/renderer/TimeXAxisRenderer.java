/*
 * Draws the x axis of a TimeChart with hourly ticks, time labels every three hours, and optional
 * weekday names beside midnight ticks. drawLabels builds the tick times once with
 * computeTickTimes, then runs layoutTicks twice: first to measure where labels would land, then to
 * draw ticks and labels. If any two neighbouring measured labels overlap, the drawing pass uses
 * fewer full-format labels. xForDateTime and xForLocalDateTime turn a time into chart x units, and
 * the shared left-axis transformer turns those into pixels. The timezoneMode field decides whether
 * tick objects are LocalDateTime (LOCAL) or DateTime (any other mode), so it must not change
 * between computing ticks and drawing them.
 */
package com.renlalio.trident.app.ui.widget.mpchart.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.text.format.DateFormat;

import com.renlalio.trident.app.stats.ZoneMode;
import com.renlalio.trident.app.ui.widget.mpchart.TimeChart;
import com.freestylelibre3.app.gb.R;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function3;

import net.danlew.android.joda.DateUtils;

import org.apache.commons.lang3.Range;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

/**
 * X-axis renderer for TimeChart. Places ticks and labels by time and, with showDaySplit, marks
 * day changes at midnight ticks.
 */
public class TimeXAxisRenderer extends XAxisRenderer {
  private final static String TAG = "com.renlalio.trident.app.ui.widget.mpchart.h.f";

  /**
   * Label for whole-hour ticks that are not a multiple of three hours; it is a blank, so it still
   * has a measurable width.
   */
  private final static String MINOR_TICK = " ";
  private final static int timeMinorTickLength = 5;
  /**
   * Tick heights in pixels; in drawTick any tick at least the major length is drawn with
   * mAxisLabelPaint.
   */
  private final static int timeMajorTickLength = 10;
  /**
   * Offset in chart x units, not pixels, from a midnight tick to where the day names start; it is
   * added before pointValuesToPixel in drawTick.
   */
  private static final float MIN_FROM_MIDNIGHT = 15f;
  private final TimeChart chart;
  // day names drawn after (today) and before (yesterday) a midnight tick
  private final Paint todayPaint;
  private final Paint yesterdayPaint;
  private ZoneMode timezoneMode = ZoneMode.UTC_AS_LOCAL;
  private boolean showDaySplit = false;

  /**
   * The label paint is copied twice so the day names can be left- and right-aligned without
   * changing the shared axis label paint.
   */
  public TimeXAxisRenderer(TimeChart chart) {
    super(chart.getViewPortHandler(), chart.getXAxis(), chart.getTransformer(AxisDependency.LEFT));
    this.chart = chart;
    todayPaint = new Paint(mAxisLabelPaint);
    todayPaint.setTextAlign(Align.LEFT);
    todayPaint.setColor(mXAxis.getTextColor());
    yesterdayPaint = new Paint(mAxisLabelPaint);
    yesterdayPaint.setTextAlign(Align.RIGHT);
    yesterdayPaint.setColor(mXAxis.getTextColor());
  }

  private void drawLabel(Canvas c, float y, String formattedLabel, Float position) {
    c.drawText(formattedLabel, position, y, mAxisLabelPaint);
  }

  private Boolean drawTickAt(Canvas c, float[] anchor, Object dt, Integer length, Integer i) {
    return drawTick(c, dt, mAxisLabelPaint, length,
        i, anchor, chart.getViewPortHandler().contentBottom());
  }

  /**
   * Walks the ticks that fall inside inView, computing each tick's pixel position and label. Draws
   * nothing itself, so it can run once to measure labels and once to draw them.
   * <p>
   * labelHandler = once for each label
   * <p>
   * tickHandler = once for each tick
   */
  private void layoutTicks(float right,
      float[] anchor,
      Range<Integer> inView,
      List<Object> ticks,
      boolean everyNthTime,
      BiConsumer<String, Float> labelHandler,
      Function3<Object, Integer, Integer, Boolean> tickHandler) {
    // Stays true until the first label is emitted. In sparse mode, every major tick up to and
    // including the first label keeps the full format except 9 and 21 o'clock; after that only 0
    // and 12 o'clock do.
    boolean stripeHour = true;
    for (int j = 0; j < ticks.size(); j++) {
      Object dt = ticks.get(j);
      // LOCAL mode casts to LocalDateTime, so ticks must come from computeTickTimes run in the
      // same mode.
      int i = (timezoneMode == ZoneMode.LOCAL)
          ? xForLocalDateTime((LocalDateTime) dt, TickMode.BY_DATE_AND_TIME)
          : xForDateTime((DateTime) dt);
      // The half-unit offset centres the tick in its slot; anchor then holds the pixel x, which
      // drawTickAt reads through the same buffer.
      anchor[0] = i + 0.5f;
      mTrans.pointValuesToPixel(anchor);
      // Ticks whose rounded pixel x falls outside inView get neither a label nor a tick.
      boolean inWindow = inView.contains(Math.round(anchor[0]));
      if (inWindow) {
        int hourOfDay;
        int minuteOfHour;

        if (timezoneMode == ZoneMode.LOCAL) {
          LocalDateTime xdt = (LocalDateTime) dt;
          hourOfDay = xdt.getHourOfDay();
          minuteOfHour = xdt.getMinuteOfHour();
        } else {
          DateTime xdt = (DateTime) dt;
          hourOfDay = xdt.getHourOfDay();
          minuteOfHour = xdt.getMinuteOfHour();
        }

        // Example in sparse 12-hour display after the first label: 12:00 gets the am/pm pattern,
        // while 15:00 gets only the plain hour number.
        String x_axis_lbl = formatLabel(dt,
            (!everyNthTime || (stripeHour && !((hourOfDay == 9 || hourOfDay == 21))) ||
                ((hourOfDay == 0 || hourOfDay == 12)))
        );
        // Ticks at multiples of three hours are major, so 0, 3, 6 o'clock get 10 px and the others
        // 5 px.
        int tickHeight = hourOfDay % 3 == 0 ? timeMajorTickLength : timeMinorTickLength;
        if ((hourOfDay % 3) == 0) {
          if (minuteOfHour == 0) {
            float pos = anchor[0];
            // Only the last tick is clamped. Example: right 1000 and label width 40 give a half
            // width of 20, so a label at 990 moves to 980.
            if (j == ticks.size() - 1) {
              // ensure rightmost ticks label is not drawn off view
              float labelWidth = mAxisLabelPaint.measureText(x_axis_lbl) * .5f;
              if (pos + labelWidth > right) {
                pos = right - labelWidth;
              }
            }

            // A failing handler is caught so the remaining ticks are still laid out.
            try {
              labelHandler.accept(x_axis_lbl, pos);
            } catch (Exception e) {
              String msg = "label handler failed: " + e.getMessage();
            }
            stripeHour = false;
          }
        }
        // draw tick
        try {
          // Called for every in-view tick, including those without a label.
          tickHandler.apply(dt, tickHeight, i);
        } catch (Exception e) {
          String msg = "tick handler failed: " + e.getMessage();
        }

      } else {
        if (timezoneMode == ZoneMode.LOCAL) {
          String msg = String.format("cannot contain i==%d for dt==%s", i,
              dt.toString());
        }
      }
    }
  }

  /**
   * Uses the short patterns only when neither the device setting nor the force24HourTimes resource
   * asks for 24-hour times. superSized then picks the am or pm pattern resource by hour, so 15:00
   * uses pmTimeAxisFormat; otherwise it prints just the hour. In 24-hour mode superSized is
   * ignored and DateUtils formats with fixed flags.
   */
  public static String formatTimeLabel(Context context,
      LocalTime dt,
      boolean superSized) {
    String amPattern = context.getString(R.string.amTimeAxisFormat);
    String pmPattern = context.getString(R.string.pmTimeAxisFormat);
    boolean localSetting24hrs = DateFormat.is24HourFormat(context);
    boolean current24hrs = context.getResources().getBoolean(R.bool.force24HourTimes);
    if (!current24hrs && !localSetting24hrs) {
      if (superSized) {
        if (dt.getHourOfDay() < 12) {
          return DateTimeFormat.forPattern(amPattern).print(dt);
        }
        return DateTimeFormat.forPattern(pmPattern).print(dt);
      }
      return DateTimeFormat.forPattern("h").print(dt);
    }
    int flags = 17025;
    return DateUtils.formatDateTime(context, dt, flags);
  }

  /**
   * Returns a formatted time for whole three-hour marks, MINOR_TICK for other whole hours, and an
   * empty string otherwise; for example 06:00 gets a time, 07:00 a blank and 07:30 nothing.
   */
  private String formatLabel(Object dt, boolean showSuperscript) {
    int hourOfDay;
    int minuteOfHour;
    if (timezoneMode == ZoneMode.LOCAL) {
      LocalDateTime xdt = (LocalDateTime) dt;
      hourOfDay = xdt.getHourOfDay();
      minuteOfHour = xdt.getMinuteOfHour();
    } else {
      DateTime xdt = (DateTime) dt;
      hourOfDay = xdt.getHourOfDay();
      minuteOfHour = xdt.getMinuteOfHour();
    }

    if (((hourOfDay % 3) == 0) && (minuteOfHour == 0)) {
      LocalTime timeDt;
      if (timezoneMode == ZoneMode.LOCAL) {
        timeDt = ((LocalDateTime) dt).toLocalTime();
      } else {
        timeDt = ((DateTime) dt).toLocalTime();
      }
      return formatTimeLabel(chart.getContext(), timeDt, showSuperscript);
    } else if (minuteOfHour == 0) {
      return MINOR_TICK;
    }
    return "";
  }

  /**
   * Steps from the start time by the chart resolution up to the end time and keeps only steps that
   * land on a whole hour. The start time itself is always the first tick, even when it is not on
   * the hour.
   */
  private List<Object> computeTickTimes() {
    List<Object> ticks = new ArrayList<>();
    long x_max_millis = chart.getEndTimeAsMillis();
    long startTimeMs = chart.getStartTimeAsMillis();

    Object dt = chart.getStartTime();


    int start_s;
    LocalDateTime jdt = new LocalDateTime();
    if (timezoneMode == ZoneMode.LOCAL) {
      jdt = (LocalDateTime) dt;
      ticks.add(dt);
      start_s = jdt.getSecondOfMinute();
    } else {
      DateTime xdt = new DateTime(((DateTime) dt).getMillis());
      ticks.add(xdt);
      start_s = xdt.getSecondOfMinute();
    }

    // Removes the start's seconds before stepping; for example 10:00:30 becomes 10:00:00, so the
    // steps line up with whole minutes.
    long startSec = startTimeMs - start_s * 1000L;

    do {
      // add without considering DST etc changes
      startSec += (chart.getChartResolution()).millis;

      // The end time is exclusive: a step equal to it is not added.
      if (startSec >= x_max_millis) {
        break;
      }

      if (timezoneMode == ZoneMode.LOCAL) {
        // LOCAL ticks add elapsed millis to the start LocalDateTime, so DST shifts are not
        // applied.
        int diffInMillis = (int) (startSec - startTimeMs);
        LocalDateTime nextLocalTick = jdt.plusMillis(diffInMillis);
        if ((nextLocalTick.getMinuteOfHour() == 0) && (nextLocalTick.getSecondOfMinute() == 0)) {
          ticks.add(nextLocalTick);
        }
      } else {
        // Non-LOCAL ticks take the default zone of DateTime(long) for the minute and second
        // checks.
        DateTime nextTick = new DateTime(startSec);
        if ((nextTick.getMinuteOfHour() == 0) && (nextTick.getSecondOfMinute() == 0)) {
          ticks.add(nextTick);
        }
      }
    } while (true);
    return ticks;
  }

  /**
   * Records the span from the label's position to its position plus its full text width, for the
   * overlap test in drawLabels.
   */
  private void addLabelRange(List<Range<Float>> labelRanges, String label, Float position) {
    float labelWidth = mAxisLabelPaint.measureText(label);
    Range<Float> labelBounds = Range.between(position, position + labelWidth);
    labelRanges.add(labelBounds);
  }

  public void setShowDaySplit(boolean splitDay) {
    showDaySplit = splitDay;
  }

  /**
   * Set this before drawing, because tick objects are cast according to this mode.
   */
  public void setTimezoneMode(ZoneMode mode) {
    this.timezoneMode = mode;
  }

  @Override
  protected void drawLabels(Canvas c, float y, MPPointF anchor) {
    // Refreshed on each draw so the day-name paints follow the axis typeface.
    todayPaint.setTypeface(mXAxis.getTypeface());
    yesterdayPaint.setTypeface(mXAxis.getTypeface());
    // buffer for converting tick values to pixels
    float[] mGetTransformedPositionsBuffer = new float[] { 0, 0 };
    // The in-view test uses the chart width, while label clamping uses the canvas width.
    Range<Integer> canvasRange = Range.between(0, chart.getWidth());
    List<Object> ticks = computeTickTimes();
    List<Range<Float>> labelRanges = new ArrayList<>();
    // first pass only collects label extents
    layoutTicks(c.getWidth(), mGetTransformedPositionsBuffer, canvasRange, ticks, false,
        (x_axis_lbl, pos1) -> addLabelRange(labelRanges, x_axis_lbl, pos1),
        (label, tickHeight, ts) -> Boolean.TRUE
    );
    boolean needSparseLabels = false;
    // Only neighbouring labels are compared; for example, ranges [100,140] and [130,170] overlap
    // and switch the second pass to sparse labels.
    for (int j = 1; j < labelRanges.size(); j++) {
      if (labelRanges.get(j).isOverlappedBy(labelRanges.get(j - 1))) {
        needSparseLabels = true;
        break;
      }
    }
    // draw ticks and labels, with fewer superscripts if labels overlap
    layoutTicks(c.getWidth(), mGetTransformedPositionsBuffer, canvasRange, ticks, needSparseLabels,
        (x_axis_lbl, pos1) -> drawLabel(c, y, x_axis_lbl, pos1),
        (dt, tickHeight, ts) -> drawTickAt(c, mGetTransformedPositionsBuffer, dt, tickHeight, ts));
  }

  /**
   * Draws a tick at the converted x position and, when showDaySplit is set, the day names around
   * a midnight tick.
   *
   * @param c canvas to draw on.
   * @param data Tick time, LocalDateTime in LOCAL mode, DateTime otherwise.
   * @param bodyPaint Paint for minor ticks.
   * @param tickSize Tick height in px.
   * @param xIndex Tick position in chart units.
   * @param axisAnchor Buffer holding the tick's pixel x.
   * @param bottom y position the tick is drawn around.
   * @return Always true.
   */
  protected Boolean drawTick(Canvas c,
      Object data,
      Paint bodyPaint,
      float tickSize,
      int xIndex,
      float[] axisAnchor,
      float bottom) {
    int hour = (timezoneMode == ZoneMode.LOCAL) ? ((LocalDateTime) data).getHourOfDay()
        : ((DateTime) data).getHourOfDay();
    float x_ticksatzero = axisAnchor[0];
    float clipBottom = bottom;
    Paint tickPaint = bodyPaint;
    // drawTickAt passes mAxisLabelPaint as bodyPaint, so from that caller both major and minor
    // ticks use the label paint.
    if (tickSize >= timeMajorTickLength) {
      tickPaint = mAxisLabelPaint;
    }
    // The line runs from tickSize above bottom to tickSize below it; with showDaySplit a midnight
    // tick reaches 2.5 times higher, so a 10 px tick spans bottom-25 to bottom+10.
    float clipTop = clipBottom - (showDaySplit && hour == 0 ? 2.5f : 1) * tickSize;
    c.drawLine(x_ticksatzero, clipTop, x_ticksatzero, clipBottom + tickSize, tickPaint);
    if ((hour == 0) && showDaySplit) {
      // Clipping to the content rect keeps the day names inside the chart; restore undoes it after
      // the names are drawn.
      c.save();
      c.clipRect(mViewPortHandler.getContentRect());
      // The day names sit on a baseline one tick length above bottom.
      float barHeight = clipBottom - tickSize;

      float[] startPos = new float[2];
      // xIndex is in chart units, so the offset is applied before conversion; today's name starts
      // to the right of the tick with left alignment.
      float left = xIndex;
      startPos[0] = left + MIN_FROM_MIDNIGHT;
      startPos[1] = 0;
      chart.getTransformer(AxisDependency.LEFT).pointValuesToPixel(startPos);
      String todayStr = "";
      String yesterdayStr = "";
      if (timezoneMode == ZoneMode.LOCAL) {
        todayStr = ((LocalDateTime) data).toString("EEE");
      } else {
        todayStr = ((DateTime) data).toString("EEE");
      }
      c.drawText(todayStr, startPos[0], barHeight, todayPaint);
      String todayMsg = "todayStr==" + todayStr;
      // Yesterday's name is drawn only outside LOCAL mode, right-aligned to the left of the tick,
      // using the day one hour before midnight.
      if (timezoneMode != ZoneMode.LOCAL) {
        DateTime yd = ((DateTime) data).minusHours(1);
        float[] endPos = new float[2];
        endPos[0] = left - MIN_FROM_MIDNIGHT;
        endPos[1] = 0;
        chart.getTransformer(AxisDependency.LEFT).pointValuesToPixel(endPos);
        yesterdayStr = yd.toString("EEE");
        c.drawText(yesterdayStr, endPos[0], barHeight, yesterdayPaint);
        String yesterdayMsg = "yesterdayStr==" + yesterdayStr;
      }
      c.restore();
    }
    return Boolean.TRUE;
  }

  /**
   * In LOCAL mode this delegates via toLocalDateTime; otherwise x is the millis elapsed since
   * chart start, counted by the chart resolution and rounded to an int.
   */
  public int xForDateTime(DateTime dt) {
    if (timezoneMode == ZoneMode.LOCAL) {
      return xForLocalDateTime(dt.toLocalDateTime(), TickMode.BY_DATE_AND_TIME);
    }
    long startSec = chart.getStartTimeAsMillis();
    long deltaMs = (dt.getMillis() - startSec);
    double scale_x = (chart.getChartResolution()).count(deltaMs);
    return (int) Math.round(scale_x);
  }

  /**
   * Throws outside LOCAL mode. It starts from the time of day minus the chart start millis;
   * BY_DATE_AND_TIME then adds the whole calendar days between the start date and dt, each taken
   * as 86,400,000 ms and counted by the resolution.
   */
  public int xForLocalDateTime(LocalDateTime dt, TickMode mode) {
    if (timezoneMode != ZoneMode.LOCAL) {
      throw new IllegalArgumentException("for non-LOCAL timezone, cannot handle joda LocalDateTime");
    }
    long startSec = chart.getStartTimeAsMillis();
    int millisOfDay = dt.getMillisOfDay();
    int x = (int) Math.round((chart.getChartResolution()).count(millisOfDay - startSec));
    if (mode == TickMode.BY_DATE_AND_TIME) {
      int days = Days.daysBetween(((LocalDateTime) chart.getStartTime()).toLocalDate(),
          dt.toLocalDate()).getDays();
      x += (int) Math.round((chart.getChartResolution()).count(days * 86400 * 1000L));
    }
    return x;
  }

  public ZoneMode getTimezoneMode() {
    return timezoneMode;
  }

  /**
   * With BY_TIME_ONLY, only the time of day is used, so equal times on different days map to the
   * same x.
   */
  public enum TickMode {
    BY_TIME_ONLY,
    BY_DATE_AND_TIME
  }
}

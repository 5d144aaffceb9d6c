/*
 * Line chart whose x-axis is a time span, with zoom and scaling turned off. The timezone mode
 * lives in the TimeXAxisRenderer installed by the two-argument constructor, and setTimeAxis, the
 * millisecond getters and getMillsPerPixel all branch on it. LOCAL mode stores LocalDateTime
 * values and measures millis from midnight of the start day; other modes store DateTime values and
 * use epoch millis. Callers therefore set the timezone mode before setTimeAxis, and call
 * setTimeAxis before any time getter, since the getters cast the stored objects. Font sizes and
 * colour come from the MPChart styleable and are applied in setAxisAndGridLines.
 */
package com.renlalio.trident.app.ui.widget.mpchart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.freestylelibre3.app.gb.R;
import com.renlalio.trident.app.stats.ZoneMode;
import com.renlalio.trident.app.ui.widget.mpchart.renderer.TimeXAxisRenderer;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.data.LineData;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

/**
 * Line chart with a time based x-axis.
 */

public class TimeChart extends LineChart {

    private static final String TAG = TimeChart.class.getName();
    private static final String BLANK = "";
    protected static final float mPhaseY = 1.0f;

    private float yAxisFontSize = 12.0f;

    private float xAxisFontSizeNormal = 12.0f;

    private float xAxisFontSizeSmall = 10f;

    private Typeface typeFace;
    private int labelColor = Color.BLACK;

    /**
     * Held as Object because the type depends on the timezone mode: LocalDateTime in LOCAL mode,
     * DateTime otherwise. endTime includes the extra minute added by setTimeAxis.
     */
    private Object startTime;
    private Object endTime;

    /**
     * Must be set before getXValPlaceHolders, which steps by its millis.
     */
    private ChartResolution chartResolution;

    public ChartResolution getChartResolution() {
        return chartResolution;
    }

    public void setChartResolution(ChartResolution chartResolution) {
        this.chartResolution = chartResolution;
    }

    public TimeChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read before setAxisAndGridLines, which applies the fonts and colour
        // stored here.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MPChart);
        setRendererOptions(a);
        a.recycle();

        setAxisAndGridLines();
        // Installed after the base constructor; every timezone-mode method goes through this
        // renderer.
        mXAxisRenderer = new TimeXAxisRenderer(this);
        setDoubleTapToZoomEnabled(false);
        setPinchZoom(false);
        setScaleEnabled(false);
    }

    /**
     * Performs none of the attribute reading, axis setup or renderer installation done by the
     * two-argument constructor.
     */
    public TimeChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns true when a day shorter than 24 hours in the default zone, such as a daylight-saving
     * start, begins before end. Days longer than 24 hours are not counted.
     */
    private static boolean spansPartialDay(DateTime start, DateTime end) {
        // Checks whether any day in the range is shorter than 24 hours
        DateTime startFixed = start.withZone(DateTimeZone.getDefault());
        DateTime endFixed = end.withZone(DateTimeZone.getDefault());
        // range runs from midnight of the start day to midnight after the end day. The loop index
        // goes up to the number of whole 24-hour days in that span, and any day reached that
        // starts after end is rejected by the isBefore test.
        Duration range = new Duration(startFixed.withTimeAtStartOfDay(), endFixed.withTimeAtStartOfDay().plusDays(1));

        DateTime firstDay = startFixed.withTimeAtStartOfDay();
        for(int i=0; i<= range.getStandardDays(); i++) {
            DateTime day = firstDay.plusDays(i);

            if(new Duration(day, day.plusDays(1)).getStandardHours() < 24 && day.isBefore(end)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one blank label per resolution step from start to end inclusive. Example: a one-hour
     * span at MINUTES resolution gives 61 labels, for offsets of 0 through 60 minutes.
     */
    private List<String> getXValPlaceHolders() {

        final List<String> xVals = new ArrayList<>();

        long startingPoint = getStartTimeAsMillis();
        long endingPoint = getEndTimeAsMillis();
        String msg = "getXValPlaceHolders() startingPoint==" + startingPoint +
                " && endingPoint==" + endingPoint;

        while (startingPoint <= endingPoint) {
            xVals.add(BLANK);
            startingPoint += chartResolution.millis;

        }


        msg = "getXValPlaceHolders() xVals.size()==" + xVals.size();

        return xVals;
    }

    public Object getEndTime() {
        return endTime;
    }

    /**
     * Returns the end time on the same scale as getStartTimeAsMillis. Example in LOCAL mode: a
     * start of 22:00 and a stored end of 02:01 the next day differ by 14,460,000 ms. Adding the
     * start's 79,200,000 millis of day gives 93,660,000, past the 86,400,000 of one day, so spans
     * that cross midnight keep counting up.
     */
    public long getEndTimeAsMillis() {
        //For local timezone the milliseconds are derived from the fixed UTC and the daily millis & time of range
        long start, end, result;

        if(getTimezoneMode() == ZoneMode.LOCAL){
            // Reading both local times as UTC yields their wall-clock difference with no
            // daylight-saving shift.
            start = ((LocalDateTime)startTime).toDateTime(DateTimeZone.UTC).getMillis();
            end = ((LocalDateTime)endTime).toDateTime(DateTimeZone.UTC).getMillis();
            result = end - start + ((LocalDateTime)startTime).getMillisOfDay();
        } else {
            result = ((DateTime)endTime).getMillis();
        }

        return result;
    }

    /**
     * Returns milliseconds of chart time per horizontal pixel, rounded to a whole number, or 1
     * when no width can be found.
     */
    public double getMillsPerPixel() {
        float pixelWidth = Math.max(getWidth(), getMeasuredWidth());

        if(pixelWidth == 0){
            // A zero spec is MeasureSpec UNSPECIFIED with size 0, which lets the view report its
            // own preferred width before it has been laid out.
            int widthMeasureSpec = 0, heightMeasureSpec = 0;

            measure(widthMeasureSpec, heightMeasureSpec);
            pixelWidth = getMeasuredWidth();
        }

        double result = 1;

        if(pixelWidth !=0) {

            long timeRange;
            if(getTimezoneMode() == ZoneMode.LOCAL){
                timeRange = getEndTimeAsMillis() - getStartTimeAsMillis();
            }else{
                // PeriodType.dayTime keeps whole calendar days as days, and toStandardSeconds
                // counts each as 86,400 seconds, so a 23-hour daylight-saving day still
                // contributes a full 24 hours here.
                timeRange = new Period((DateTime)startTime, (DateTime)endTime, PeriodType.dayTime()).toStandardSeconds().getSeconds() * 1000l;
            }

            // The division is done in float and then rounded; 86,400,000 ms over 1080 px gives
            // 80,000.
            result = Math.round(timeRange / pixelWidth);

        }
        return result;
    }

    public Object getStartTime() {
        return startTime;
    }

    public long getStartTimeAsMillis() {
        // LOCAL mode gives millis since midnight of the start day, and other modes give epoch
        // millis; 06:30 local is 23,400,000.
        return getTimezoneMode() == ZoneMode.LOCAL ? ((LocalDateTime)startTime).getMillisOfDay() : ((DateTime)startTime).getMillis();
    }

    public TimeXAxisRenderer getTimeAxisRenderer() {
        return (TimeXAxisRenderer) getRendererXAxis();
    }

    public ZoneMode getTimezoneMode() {
        return getTimeAxisRenderer().getTimezoneMode();
    }

    /**
     * Bottom of the plotting area in view pixels: the full height minus the bottom offset.
     */
    float getYAxisBottom(){
        return (float)getHeight() - this.getBottomPaddingOffset();
    }

    public float getYAxisTop() {
        return this.getTopPaddingOffset();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Child views are measured after the chart itself so they have sizes for layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAxisAndGridLines() {

        // -- Right side axis (y)

        AxisBase axisRight = getAxisRight();
        axisRight.setDrawGridLines(false);
        axisRight.setDrawLabels(false);
        axisRight.setGridColor(labelColor);
        axisRight.setAxisLineColor(labelColor);

        // -- Left side axis (y)

        YAxis axisLeft = getAxisLeft();

        axisLeft.setTypeface(typeFace);
        axisLeft.setTextSize(yAxisFontSize);
        axisLeft.setTextColor(labelColor);
        axisLeft.setGridColor(labelColor);
        axisLeft.setAxisLineColor(labelColor);

        // -- Bottom axis (x)

        XAxis xAxis = getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(typeFace);
        xAxis.setTextSize(xAxisFontSizeNormal);
        xAxis.setTextColor(labelColor);


    }

    /**
     * Does nothing for an empty list. An IllegalArgumentException while building or setting the
     * LineData is caught and not rethrown, so the caller gets no error.
     */
    public void setData(List<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> chartPoints) {

        if(!chartPoints.isEmpty()) {
            int entryCount = chartPoints.get(0).getEntryCount();
            String msg = String.format("Adding %d entries", entryCount);

            try {
                setData(new LineData(chartPoints));
            }catch(IllegalArgumentException e){
                String exMsg = e.getMessage();

                if(exMsg !=null){
                    e.getMessage();
                }
            }
        }
    }

    /**
     * The indices are positions in the MPChart styleable, shared with ColumnChart and
     * TimeInTargetChart. Index 15 sets the normal x-axis font size, and index 16 the smaller size
     * that setTimeAxis switches to for spans with a short day.
     */
    protected void setRendererOptions(TypedArray a) {

        this.setGridBackgroundColor(a.getColor(9, Color.WHITE));

        this.getLegend().setEnabled(a.getBoolean(11, true));

        this.setDrawBorders(a.getBoolean(6, false));

        String fontFromAsset = a.getString(0);
        if (org.apache.commons.lang3.StringUtils.isNotBlank(fontFromAsset)) {
            typeFace = Typeface.createFromAsset(getContext().getAssets(), fontFromAsset);
        } else {
            typeFace = null;
        }

        labelColor = a.getColor(1, Color.BLACK);

        float pixelDensity = getResources().getDisplayMetrics().density;

        // Sizes are turned back from pixels into dp by dividing by density; defaults are in dp.
        yAxisFontSize = a.getDimension(17, 12.0f * pixelDensity) / pixelDensity;
        xAxisFontSizeNormal = a.getDimension(15, 12.0f * pixelDensity) / pixelDensity;
        xAxisFontSizeSmall = a.getDimension(16, 10.0f * pixelDensity) / pixelDensity;

    }

    /**
     * Passes straight to the renderer, which decides how the day split is drawn.
     */
    public void setShowDaySplit(boolean showDaySplit) {
        getTimeAxisRenderer().setShowDaySplit(showDaySplit);
    }


    /**
     * @param start The start time: LocalDateTime in LOCAL timezone mode, DateTime otherwise
     * @param end The end time: LocalDateTime in LOCAL timezone mode, DateTime otherwise
     */
    public void setTimeAxis(Object start, Object end) {
        // The required parameter types depend on the current mode, so setTimezoneMode must come
        // first; a wrong type throws IllegalArgumentException before any field changes.
        if(getTimezoneMode() == ZoneMode.LOCAL){
            if(!(start instanceof LocalDateTime)){
                throw new IllegalArgumentException("for LOCAL timezone, start parameter needs to be joda LocalDateTime");
            }
            if(!(end instanceof LocalDateTime)){
                throw new IllegalArgumentException("for LOCAL timezone, end parameter needs to be joda LocalDateTime");
            }

            this.startTime = start;
            //Note that one extra minute is added to the end time.
            this.endTime = ((LocalDateTime)end).plusMillis(60 * 1000);

            // LOCAL mode always uses the normal x-axis font size.
            float fontSize = this.xAxisFontSizeNormal;
            getXAxis().setTextSize(fontSize);


        }
        else{
            if(!(start instanceof DateTime)){
                throw new IllegalArgumentException("for non-Local timezone, start parameter needs to be joda DateTime");
            }
            if(!(end instanceof  DateTime)){
                throw new IllegalArgumentException("for non-Local timezone, end parameter needs to be joda DateTime");
            }

            this.startTime = start;
            //Note that one extra minute is added to the end time.
            this.endTime = ((DateTime)end).plusMillis(60 * 1000);

            //If the display range contains a day shorter than 24 hours, reduce the font size
            float fontSize = this.xAxisFontSizeNormal;
            // The check uses the end as passed in, without the added minute.
            if(TimeChart.spansPartialDay((DateTime)start, (DateTime)end)){
                fontSize = this.xAxisFontSizeSmall;
            }
            String msg = String.format("Set x-axis font size to %s", fontSize);
            getXAxis().setTextSize(fontSize);
        }
    }

    /**
     * Changes only the renderer's mode; the stored start and end keep their old types while the
     * getters cast them by the new mode, so setTimeAxis should follow a switch.
     */
    public void setTimezoneMode(ZoneMode timezoneMode) {
        getTimeAxisRenderer().setTimezoneMode(timezoneMode);
    }

    public float getPhaseY() {
        // The phase is fixed at fully drawn for the timeline chart
        return mPhaseY;
    }

}

/*
 * Shows the glucose chart for one chosen day within the last 90 days, with back and forward
 * buttons and a calendar picker that highlights the days that have data. The inherited currentDate
 * stream drives loading: createRequestSource turns each day into a one-day TimeRange,
 * createChartDataSource builds the chart model for it, and renderChart binds the model and
 * switches between the chart and a not-enough-data view. onBeforeLoad loads the data dates once,
 * in the background, and opens the picker on each click of the picker bar. onViewCreated binds the
 * views and restores the saved day, or today.
 */
package com.renlalio.trident.app.ui.stats;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.renlalio.trident.app.alarms.GlucoseSettings;
import com.renlalio.trident.app.carbs.units.GlucoseUnit;
import com.renlalio.trident.app.frameworks.utils.Logger;
import com.renlalio.trident.app.sensor.GlucoseRepository;
import com.renlalio.trident.app.alarms.detection.NoteRepository;
import com.renlalio.trident.app.stats.LLReportFragment;
import com.renlalio.trident.app.stats.TimeRange;
import com.renlalio.trident.app.stats.ZoneMode;
import com.renlalio.trident.app.ui.widgets.calendar.CalendarPickerDialog;
import com.renlalio.trident.app.util.Clock;
import com.renlalio.trident.app.util.PasswordResetDialog;
import com.renlalio.trident.app.views.charts.CalendarChartViewModel;
import com.renlalio.trident.app.views.charts.ChartFactory;
import com.renlalio.trident.app.views.charts.ChartItem;
import com.renlalio.trident.app.views.charts.ChartOption;
import com.renlalio.trident.app.views.charts.GlucoseGraphBuilder;
import com.renlalio.trident.app.views.charts.GraphModel;
import com.renlalio.trident.app.views.charts.GraphModelFactory;
import com.renlalio.trident.app.views.charts.GraphPageModel;
import com.renlalio.trident.app.views.charts.GraphPreset;
import com.renlalio.trident.app.views.charts.LLLineChartView;
import com.renlalio.trident.app.views.charts.ModelHolder;
import com.renlalio.trident.app.views.charts.ReadingsChartData;
import com.renlalio.trident.app.views.charts.ThresholdGraphSettings;
import com.renlalio.trident.app.views.charts.ViewModelPair;
import com.freestylelibre3.app.gb.R;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.Period;

public class DailySummaryFragment extends LLReportFragment implements CalendarPickerDialog.OnDateSetListener {


    private static final String DAILY_SUMMARY_CURRENT_DAY = "DailySummaryCurrentDay";

    /**
     * This is fixed when the fragment is created, so the 90-day limits and the default day do not
     * move if the fragment outlives midnight.
     */
    private final DateTime mTodayDate = new DateTime(Clock.Companion.now()).withTimeAtStartOfDay();
    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageView datePicker;
    private LinearLayout datePickerbar;

    private LLLineChartView glucoseChart;

    private Disposable disposableCalendarRequests;

    public DailySummaryFragment() {

    }


    /**
     * Both bounds are inclusive, and a new list is returned in input order; an empty input gives
     * an empty list.
     */
    private static List<LocalDate> filterDatesInRange(List<LocalDate> dates, LocalDate start, LocalDate end) {
        List<LocalDate> result = new ArrayList<>();
        for (LocalDate date : dates) {
            if (!date.isBefore(start) && !date.isAfter(end)) {
                result.add(date);
            }
        }
        return result;
    }

    private Observable<List<LocalDate>> fetchDatesWithData(DateTime start, DateTime end) {
        // Because both edges are given, the 24-hour period is only stored. Whole-day and extended
        // rules make the historic window run from 23:30 on the day before the first day to
        // 00:29:59.999 after the last day.
        TimeRange timeRange = new TimeRange(start, end, Period.hours(24),
                TimeRange.USE_WHOLE_DAYS | TimeRange.USE_EXTENDED, ZoneMode.LOCAL);

        // A loader error becomes an empty stream. Then no date list is emitted, so combineLatest
        // in onBeforeLoad completes without ever opening the picker.
        return Observable.just(timeRange)
                .flatMap(tr -> StatsChartData.createLoader(GlucoseRepository.Companion.getInstance(), NoteRepository.INSTANCE, tr, StatsLoadMode.HISTORIC_AND_NOTES, ZoneMode.LOCAL)
                        .subscribeOn(Schedulers.io())
                        .onErrorResumeNext(Observable.empty())).flatMap(mmd -> collectDatesWithData(mmd).subscribeOn(Schedulers.computation())).subscribeOn(Schedulers.computation());
    }

    private static Observable<List<LocalDate>> collectDatesWithData(StatsChartData mmd) {

        // Each real-time reading, historic reading and note is reduced to its calendar day. Days
        // are deduplicated within each source and again across the concatenation, and toList emits
        // one list with real-time days first, then historic days, then note days.
        Observable<LocalDate> rtDates = Observable.fromIterable(mmd.realTimeGlucoseReadings)
                .map(r -> new DateTime(r.getTimestampUTC()).withTimeAtStartOfDay().toLocalDate()).distinct();

        Observable<LocalDate> histDates = Observable.fromIterable(mmd.historicGlucoseReadings)
                .map(r -> new DateTime(r.getTimestampUTC()).withTimeAtStartOfDay().toLocalDate()).distinct();

        Observable<LocalDate> noteDates = Observable.fromIterable(mmd.notes)
                .map(n -> n.getEntryDateTime().withTimeAtStartOfDay().toLocalDate()).distinct();

        return rtDates.concatWith(histDates).concatWith(noteDates).distinct().toList().toObservable();
    }

    private Observable<Object> observeDatePickerClicks() {
        // Emits once for each click on the picker bar.
        return RxView.clicks(datePickerbar)
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this::onBackClicked);
        forwardButton.setOnClickListener(this::onForwardClicked);
    }

    private void bindViews(View rootView) {
        // With a null root view, every view field stays unset.
        if (rootView != null) {
            glucoseChart = rootView.findViewById(R.id.glucose_line_chart);
            datePicker = rootView.findViewById(R.id.date_picker);
            datePickerbar = rootView.findViewById(R.id.date_picker_bar);
            backButton = rootView.findViewById(R.id.back_button);
            forwardButton = rootView.findViewById(R.id.forward_button);
            statsTimeBar = rootView.findViewById(R.id.stats_time_bar);
        }
    }

    /**
     * Opens the picker with the highlighted days, always on the main thread, because of observeOn
     * in onBeforeLoad.
     */
    private void onDatesLoaded(LocalDate firstDay, LocalDate lastDay, List<LocalDate> datesWithData) {
        showCalendarPicker(firstDay, lastDay, datesWithData);
    }

    /**
     * The step of SummaryAccumulator: the picker click carries nothing, the dates with data pass on.
     */
    static void accumulate(Object click, List datesWithData) {
    }

    public static Fragment newInstance() {
        return new DailySummaryFragment();
    }

    /**
     * Opens on the current day. The result returns through onDateSet because this fragment is
     * the target.
     */
    private void showCalendarPicker(LocalDate firstDay, LocalDate lastDay, List<LocalDate> datesWithData) {
        // The selectable range is the first and last available day, and the picker opens on the
        // currently shown day.
        CalendarPickerDialog cpd =
                CalendarPickerDialog.Companion.newInstance(firstDay, lastDay, currentDate.getValue().toLocalDate());
        cpd.setHighlightedDates(datesWithData);
        cpd.setTargetFragment(this, 0);
        cpd.show(getFragmentManager(), "calendar_picker");
    }

    @Override
    protected Observable<ViewModelPair<ModelHolder<ChartItem>, CalendarChartViewModel>> createChartDataSource(TimeRange dataWindow) {
        Observable<ViewModelPair<ModelHolder<ChartItem>, CalendarChartViewModel>> results = Observable.empty();
        try {
            GraphPreset preset = GraphPreset.DAILY;
            Duration windowDuration = preset.windowDuration();
            // For the one-day ranges made in createRequestSource, this is 23:59:59.999 of the
            // shown day.
            DateTime refDate = dataWindow.getPerceivedEndTime();
            // For ranges from createRequestSource the period is ONE_DAY, so this is 1.
            int daysToLoad = dataWindow.daysToLoad.getDays();
            GlucoseSettings settings = GlucoseSettings.INSTANCE;
            double maxGlucoseRangeMg = settings.getMaxGlucoseRangeMg();
            double minGlucoseRangeMg = settings.getMinGlucoseRangeMg();
            GlucoseUnit glucoseUnit = settings.getGlucoseUnit();
            ThresholdGraphSettings settingOptions =
                    new ThresholdGraphSettings(preset, windowDuration, null, null, refDate,
                            daysToLoad, maxGlucoseRangeMg, minGlucoseRangeMg, glucoseUnit,
                            dataManager, ChartOption.MARK_EVERY_6_HOURS);

            GraphPageModel model =
                    GlucoseGraphBuilder.createModel(settingOptions,
                            getTridentMainViewModel().getCurrentScanBannerViewModel());
            // If any step throws, the error is logged and the empty observable is returned, so no
            // chart is delivered for that range.
            results = Observable.<ViewModelPair<ModelHolder<ChartItem>, CalendarChartViewModel>>just((ViewModelPair) GraphModelFactory.createModel(getContext(), model));

        } catch (Exception e) {
            Logger.error("DailySummaryFragment", "Error loadModel " + e.getMessage());
        }
        return results;
    }

    protected void bindChartData(ViewModelPair<ModelHolder<ChartItem>, CalendarChartViewModel> data) {
        ReadingsChartData viewModel = (ReadingsChartData) data.getViewModel();
        ChartFactory.Companion.configureChart(getContext(), glucoseChart, viewModel);
        // Back is offered only while the shown day is later than today minus 89 days. Example: at
        // today minus 88 back is available; one step back reaches today minus 89, where back
        // hides, so 90 days including today can be reached.
        boolean isAfterMinDate = currentDate.getValue()
                .toLocalDate()
                .isAfter(mTodayDate.toLocalDate().minusDays(89));
        // Forward is offered only while the shown day is before today, so future days cannot be
        // reached with the buttons.
        boolean isBeforeMaxDate = currentDate.getValue()
                .toLocalDate()
                .isBefore(mTodayDate.toLocalDate());
        forward.setClickable(isBeforeMaxDate);
        forward.setVisibility(isBeforeMaxDate ? View.VISIBLE : View.INVISIBLE);
        back.setClickable(isAfterMinDate);
        back.setVisibility(isAfterMinDate ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void renderChart(ViewModelPair<ModelHolder<ChartItem>, CalendarChartViewModel> data) {
        bindChartData(data);
        // show message
        GraphModel res = (GraphModel) data.getViewModel().getModel();
        // Only historic readings and notes count here; real-time readings alone still lead to the
        // not-enough-data view, and the chart is hidden.
        if (res.getHistoricReadings().size() == 0 && res.getNotes().size() == 0) {
            PasswordResetDialog.hideView(glucoseChart);
            createRequestSource();
            PasswordResetDialog.showView(notEnoughData);
        } else {
            PasswordResetDialog.hideView(notEnoughData);
        }
    }

    @Override
    public int getShareIconRes() {
        return R.drawable.ic_daily_graph;
    }

    @Override
    public int getReportTitleRes() {
        return R.string.daily_info_title;
    }

    @Override
    public int getDialogMessageRes() {
        return R.string.daily_info_msg;
    }

    @Override
    public int getShareSubjectRes() {
        return R.string.daily_graph;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_stats_glucose_chart;
    }

    @Override
    protected Observable<TimeRange> createRequestSource() {

        // Each day emitted by currentDate becomes a range anchored at that day's midnight. Day D
        // gives a perceived window of D 00:00 to 23:59:59.999, and a historic window of 23:30 on
        // D-1 to 00:29:59.999 on D+1.
        return currentDate.map(currentDate -> {
            DateTime startTime = currentDate.withTimeAtStartOfDay();
            return new TimeRange(startTime, null, ONE_DAY, TimeRange.USE_WHOLE_DAYS | TimeRange.USE_EXTENDED, ZoneMode.LOCAL);
        });
    }

    public void onBackClicked(View v) {
        // No bounds are checked here; the day limits come only from the clickability set in
        // bindChartData.
        setCurrentDate(currentDate.getValue().minusDays(1));
    }

    public void onForwardClicked(View v) {
        setCurrentDate(currentDate.getValue().plusDays(1));
    }

    @Override
    protected void onBeforeLoad() {
        super.onBeforeLoad();
        ChartFactory.Companion.configureChart(getContext(), glucoseChart, null);
        datePicker.setVisibility(View.VISIBLE);
        statsTimeBar.setVisibility(View.GONE);
        // The picker window runs from midnight 89 days ago to 23:59 today, and both are turned
        // into whole days for filtering.
        DateTime firstDay = mTodayDate.minusDays(89);
        DateTime lastDay = mTodayDate.plusDays(1).minusMinutes(1);
        final LocalDate firstAvailableDay = firstDay.toLocalDate();
        final LocalDate lastAvailableDay = lastDay.toLocalDate();
        // combineLatest emits only once both sources have emitted. Dates load once, so each click
        // after loading reuses that one list, and a click made before loading is paired when the
        // list arrives. The combined value is then treated as the date list and trimmed to the
        // window.
        disposableCalendarRequests = Observable.combineLatest(observeDatePickerClicks(),
                fetchDatesWithData(firstDay, lastDay), SummaryAccumulator.ACCUMULATOR)
                .map((datesWithData) -> filterDatesInRange(datesWithData, firstAvailableDay, lastAvailableDay))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(datesWithData -> onDatesLoaded(firstAvailableDay, lastAvailableDay, datesWithData));
    }

    @Override
    public void onDestroy() {
        // The picker subscription lives until onDestroy, not until the view is destroyed.
        if (disposableCalendarRequests != null && !disposableCalendarRequests.isDisposed()) {
            disposableCalendarRequests.dispose();
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the day is saved; onViewCreated reads it back under the same key.
        outState.putSerializable(DAILY_SUMMARY_CURRENT_DAY, currentDate.getValue().toLocalDate());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        bindClickListeners();
        notEnoughData = view.findViewById(R.id.not_enough_data);
        // Clears any tint on the back and forward drawables, skipping missing buttons or
        // drawables.
        Stream.of(back, forward)
                .map((button) -> button != null ? button.getDrawable() : null)
                .forEach((drawable -> {
                    if (drawable != null) {
                        androidx.core.graphics.drawable.DrawableCompat.setTintList(drawable, null);
                    }
                }));
        // Uses the saved day if there is one, otherwise today's midnight.
        LocalDate currentDay = savedInstanceState != null
                ? (LocalDate) savedInstanceState.getSerializable(DAILY_SUMMARY_CURRENT_DAY)
                : null;
        setCurrentDate(currentDay != null ? currentDay.toDateTimeAtStartOfDay() : mTodayDate);
    }

    @Override
    public void onDateSet(CalendarPickerDialog.DateSetEvent event) {
        int year = event.getDate().getYear();
        int month = event.getDate().getMonthOfYear();
        int day = event.getDate().getDayOfMonth();
        // Rebuilding the date from year, month and day drops any time of day, so the new current
        // date is midnight of the picked day.
        setCurrentDate(new LocalDate(year, month, day).toDateTimeAtStartOfDay());
    }

}

/*
 * Base fragment for a report screen that charts data over a period picked from a radio group, and
 * that can share the chart as an image. After onViewCreated binds the views, each onResume builds
 * a fresh CompositeDisposable and wires two streams. A reload flag is combined with TimeRange
 * values built from the selected period. Each range shows the loading state, is loaded through the
 * subclass's createChartDataSource on a computation thread, and is rendered back on the main
 * thread. The same ranges also drive the date header text. onPause and onDetach dispose
 * everything, so the streams are rebuilt on every resume.
 */
package com.renlalio.trident.app.stats;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renlalio.trident.app.sensor.GlucoseRepository;
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment;
import com.renlalio.trident.app.frameworks.utils.Logger;
import com.renlalio.trident.app.alarms.GlucoseFormat;
import com.renlalio.trident.app.services.ServiceDirectory;
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys;
import com.renlalio.trident.app.ui.stats.share.ShareIntentFactoryProvider;
import com.renlalio.trident.app.ui.widgets.LoadingLayout;
import com.renlalio.trident.app.util.Clock;
import com.renlalio.trident.app.util.DeviceInfo;
import com.renlalio.trident.app.util.PasswordResetDialog;
import com.renlalio.trident.app.views.charts.CalendarChartViewModel;
import com.renlalio.trident.app.views.charts.ChartItem;
import com.renlalio.trident.app.views.charts.DaysOfDataPageView;
import com.renlalio.trident.app.views.charts.ModelHolder;
import com.renlalio.trident.app.views.charts.ViewModelPair;
import com.freestylelibre3.app.gb.R;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Locale;

import kotlin.Unit;

import org.apache.commons.lang3.time.FastDateFormat;
import org.joda.time.DateTime;
import org.joda.time.Period;

public abstract class LLReportFragment extends AbbottBaseFragment {
    private static final String TAG = LLReportFragment.class.getName();
    private static final Period NO_TIME = Period.days(0);
    /**
     * Fallback period that periodForTimeId returns for any id it does not recognise.
     */
    protected static final Period ONE_DAY = Period.days(1);
    private static final Period ONE_WEEK = Period.days(7);
    private static final Period TWO_WEEKS = Period.days(14);
    private static final Period THIRTY_DAYS = Period.days(30);
    private static final Period NINETY_DAYS = Period.days(90);

    /**
     * Replaced with a new instance on each onResume and disposed in onPause and onDetach; it holds
     * every subscription made by bindDataSource.
     */
    private io.reactivex.disposables.CompositeDisposable compositeDisposable;

    private Disposable disposableDataSource;
    protected TextView chartSummary;
    private TextView daysOfData;

    private TextView dateDisplay;
    protected TextView notEnoughData;
    ImageView info;
    protected TextView targetRange;

    protected ImageButton back;
    protected ImageButton forward;
    private RadioGroup timeGroup;
    protected LinearLayout statsTimeBar;
    private View statsInfoBarView;
    private View rootView;
    private View dateBar;
    protected ImageView shareButton;
    private Disposable disposableChartTime;
    protected GlucoseRepository dataManager;
    protected GlucoseFormat gf;
    private LoadingLayout loadingView;

    private io.reactivex.disposables.Disposable subscription;

    /**
     * Seeded with the current time by the constructor; subclasses read it, and setCurrentDate
     * pushes new dates into it.
     */
    protected final BehaviorSubject<DateTime> currentDate = BehaviorSubject.create();
    /**
     * Has no value until bindDataSource pushes the checked radio button's period, and
     * combineLatest emits nothing until it has one.
     */
    private final BehaviorSubject<Period> timePeriod = BehaviorSubject.create();
    /**
     * Starts with true so combineLatest already has its first input; every later onNext(TRUE)
     * makes combineLatest re-emit the latest TimeRange.
     */
    private final BehaviorSubject<Boolean> reloadSource = BehaviorSubject.createDefault(true);

    private Observable<ViewModelPair> mDataSource;

    /**
     * These four resource getters return 0 here; sharing, the info dialog and the screenshot title
     * resolve them with getString or setText, so a report that uses those features must override
     * them.
     */
    public int getShareSubjectRes() {
        return 0;
    }

    public int getShareIconRes() {
        return 0;
    }

    public int getReportTitleRes() {
        return 0;
    }

    public int getDialogMessageRes() {
        return 0;
    }

    /**
     * Runs before any view exists, so it only seeds currentDate and takes the repository singleton
     * and a formatter for subclasses to use.
     */
    public LLReportFragment() {
        setCurrentDate(new DateTime());
        dataManager = GlucoseRepository.Companion.getInstance();
        gf = new GlucoseFormat();
    }

    /**
     * Both trackers are called from doOnSubscribe, so every subscription made while the streams
     * run lands in the current composite and is released on pause.
     */
    private void trackSourceDisposable(Disposable sourceDisposable) {
        this.compositeDisposable.add(sourceDisposable);
    }

    private void trackDataDisposable(Disposable dataDisposable) {
        this.compositeDisposable.add(dataDisposable);
    }

    /**
     * The range is ignored; LOADING also hides the days-of-data and not-enough-data labels and
     * disables sharing (see updateLoadingState).
     */
    private void showLoading(TimeRange timeRange) {
        updateLoadingState(LoadingLayout.State.LOADING);
    }

    /**
     * Errors are logged and switch the view to ERROR, then become an empty stream, so one failed
     * load does not end the outer flatMap and later ranges still load.
     */
    private io.reactivex.ObservableSource loadChartData(TimeRange timeRange) {
        return createChartDataSource(timeRange)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError(error -> onChartLoadError(error))
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Order matters: NORMAL re-enables the share button, and updateChartVisibility runs afterwards
     * so it can disable the button again when the result has no view model.
     */
    private void onChartLoaded(ViewModelPair item) {
        showDaysOfData(item);
        updateLoadingState(LoadingLayout.State.NORMAL);
        updateChartVisibility(item);
    }

    private void onChartLoadError(Throwable error) {
        Logger.error(TAG, "Error loading chart data: " + error.getMessage());
        updateLoadingState(LoadingLayout.State.ERROR);
    }

    /**
     * Only DaysOfDataPageView page models fill the label; for other models it stays hidden from
     * the preceding LOADING state.
     */
    private void showDaysOfData(ViewModelPair item) {
        if (item.getPageViewModel() instanceof DaysOfDataPageView) {
            DaysOfDataPageView pageView = (DaysOfDataPageView) item.getPageViewModel();

            daysOfData.setText(pageView.getDaysOfDataText());
            daysOfData.setTextColor(pageView.getDaysOfDataTextColor());
            daysOfData.setVisibility(View.VISIBLE);
        }
    }

    private void showErrorMessage(String errorMessage) {
        DeviceInfo.showAlertDialog(getContext(), null, errorMessage);
    }

    /**
     * Every view is null-checked because this can run before bindViews or for a layout that lacks
     * a view. Sharing is enabled only in NORMAL, and any other state hides both labels. Exceptions
     * are logged instead of thrown, so a stream callback that calls this is not broken.
     */
    private void updateLoadingState(LoadingLayout.State state) {
        try {
            if (loadingView != null) {
                loadingView.setState(state);
            }
            if (daysOfData != null && state != LoadingLayout.State.NORMAL) {
                daysOfData.setVisibility(View.GONE);
            }
            if (shareButton != null) {
                shareButton.setEnabled(state == LoadingLayout.State.NORMAL);
            }
            if (notEnoughData != null && state != LoadingLayout.State.NORMAL) {
                notEnoughData.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            String errorMessage = "Error updateReportViews " + e.getMessage();
            Logger.error("LLReportFragment", errorMessage);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView is kept because captureScreenshot measures and draws it.
        rootView = inflater.inflate(getLayoutRes(), container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (subscription != null) {
            subscription.dispose();
            throw null;
        }

        // These two subscriptions are also held by compositeDisposable; the isDisposed checks make
        // a second dispose a no-op, and nulling drops the references.
        if (disposableDataSource != null && !disposableDataSource.isDisposed()) {
            disposableDataSource.dispose();
            disposableDataSource = null;
        }

        if (disposableChartTime != null && !disposableChartTime.isDisposed()) {
            disposableChartTime.dispose();
            disposableChartTime = null;
        }
    }

    @Override
    public void onDetach() {
        // Covers the case where the fragment detaches without going through onPause after the last
        // resume.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        super.onDetach();
    }

    @Override
    public void onPause() {
        // Stops the combined streams and any chart load in flight; onResume rebuilds them from
        // scratch.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new composite is required because a disposed CompositeDisposable disposes anything
        // added to it straight away.
        compositeDisposable = new io.reactivex.disposables.CompositeDisposable();

        // The subclass hook runs before any stream is wired, so its setup is in place when the
        // first range loads.
        onBeforeLoad();

        bindDataSource();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound first, because initListeners and bindDataSource read the fields
        // filled here.
        bindViews(view);
        initListeners();
    }

    protected abstract int getLayoutRes();

    protected void onBeforeLoad() {
    }

    /**
     * Subscribed on a computation thread and observed on the main thread by loadChartData; an
     * error here shows the ERROR state instead of ending the data stream.
     */
    abstract protected Observable<ViewModelPair<ModelHolder<ChartItem>, CalendarChartViewModel>> createChartDataSource(
            TimeRange timeRange);

    abstract protected void renderChart(ViewModelPair<ModelHolder<ChartItem>, CalendarChartViewModel> chartModel);

    /**
     * Maps a radio button id to its period, for example R.id.time30 to 30 days. An id that matches
     * no case, such as the -1 RadioGroup reports when nothing is checked, gives ONE_DAY.
     */
    private static Period periodForTimeId(int id) {
        switch (id) {
            case R.id.time7:
                return ONE_WEEK;
            case R.id.time14:
                return TWO_WEEKS;
            case R.id.time30:
                return THIRTY_DAYS;
            case R.id.time90:
                return NINETY_DAYS;
            default:
                return ONE_DAY;
        }
    }

    private void initListeners() {
        if (info != null) {
            info.setOnClickListener(view -> onInfoClicked(view));
        }
    }

    /**
     * The screenshot is taken when the share is made, with the share subject as title and the
     * formatted range as text; failures inside the factory go to onShareError.
     */
    private Intent createShareIntent(TimeRange timeRange) {
        Intent intent = ShareIntentFactoryProvider.Companion.createShareIntentFactory()
                .createShareIntent(getActivity().getApplicationContext(),
                        captureScreenshot(),
                        getShareTitle(),
                        formatDateRange(timeRange), throwable -> onShareError(throwable));

        return intent;
    }

    private String getShareTitle() {
        return getString(getShareSubjectRes());
    }

    private void bindDataSource() {
        if (loadingView != null) {
            // The retry action on the loading layout triggers reloadData, which re-emits the last
            // range through combineLatest.
            loadingView.setRetryAction(this::reloadData);
        }

        // when reloadSource publishes a value, combine it with the latest time range.
        Observable<TimeRange> timeRangeSource = Observable
                .combineLatest(
                        reloadSource,
                        createRequestSource()
                                .doOnSubscribe(disposable -> trackSourceDisposable(disposable)),
                        TimeRangeCombiner.INSTANCE
                )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> trackDataDisposable(disposable));

        // For each range: show loading, enable sharing with a click listener bound to that range,
        // then move to a computation thread. flatMap does not cancel an earlier load when a new
        // range arrives, so each load still delivers its result.
        mDataSource = timeRangeSource
                .doOnNext(timeRange -> showLoading(timeRange))
                .doOnNext(timeRange -> String.format("Requesting data for %s to %s",
                        timeRange.getPerceivedStartTime(),
                        timeRange.getPerceivedEndTime()))
                .doOnNext(timeRange -> enableShareButton(timeRange))
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .flatMap(timeRange -> loadChartData(timeRange));

        // Chart load errors are already absorbed by loadChartData, so the error handler here only
        // sees failures in the range stream itself.
        disposableDataSource = mDataSource
                .subscribe(
                        item -> onChartLoaded(item),
                        error -> onChartUpdateError(error));

        compositeDisposable.add(disposableDataSource);

        if (dateDisplay != null) {
            dateDisplay.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro-Semibold.ttf"));
            dateDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_report_header));
            // This is a second, separate subscription to timeRangeSource, so the header text
            // follows each range without waiting for the chart to load.
            disposableChartTime = timeRangeSource.map(this::formatDateRange)
                    .subscribe(com.jakewharton.rxbinding2.widget.RxTextView.text(dateDisplay));
            compositeDisposable.add(disposableChartTime);
        }

        if (timeGroup != null) {
            timeGroup.setOnCheckedChangeListener((group, checkedId) -> onTimeGroupChanged(group, checkedId));
            // Pushing the checked period starts the first load, because reloadSource already holds
            // true. Without a time group, timePeriod never emits and nothing loads unless a
            // subclass overrides getPeriodSource.
            timePeriod.onNext(periodForTimeId(timeGroup.getCheckedRadioButtonId()));
        }
    }

    /**
     * Any id missing from the subclass layout leaves its field null; most later code checks for
     * that.
     */
    private void bindViews(View view) {
        if (view != null) {
            back = view.findViewById(R.id.back_button);
            forward = view.findViewById(R.id.forward_button);

            dateBar = view.findViewById(R.id.bar_graph_date_bar);
            dateDisplay = view.findViewById(R.id.date_header);

            timeGroup = view.findViewById(R.id.time_group);

            daysOfData = view.findViewById(R.id.days_of_data);
            loadingView = view.findViewById(R.id.chartLoadingView);
            shareButton = view.findViewById(R.id.share);

            statsTimeBar = view.findViewById(R.id.bar_graph_stats_time_bar);
            statsInfoBarView = view.findViewById(R.id.bar_graph_stats_share_and_info_bar);
            notEnoughData = view.findViewById(R.id.bar_graph_no_data_dashboard);
            chartSummary = view.findViewById(R.id.bar_graph_chart_summary);
            info = view.findViewById(R.id.info);

            targetRange = view.findViewById(R.id.graph_glucose_target_range);

        }

    }


    /**
     * The range comes from the listener set in enableShareButton, so it is the range of the latest
     * emission.
     */
    private void onShareClicked(TimeRange range, View view) {
        shareReport(range);
    }

    /**
     * Logs the cause and shows a generic error; it returns a Unit because the share factory takes
     * a Kotlin function.
     */
    private Unit onShareError(Throwable throwable) {
        String error = "Unable to share report" + throwable.getMessage();
        Logger.error(TAG, error);
        showErrorMessage(getString(R.string.errorMsgUnexpected));
        return null;
    }

    private void onInfoClicked(View view) {
        showInfoDialog();
    }

    /**
     * Used as the error handler of the outer data subscription and shows the same ERROR state as a
     * failed chart load.
     */
    private void onChartUpdateError(Throwable throwable) {
        Logger.error(TAG, "Error updating chart: " + throwable.getMessage());
        updateLoadingState(LoadingLayout.State.ERROR);
    }

    /**
     * Each new selection flows through getPeriodSource into a new TimeRange and a new load.
     */
    private void onTimeGroupChanged(RadioGroup group, int checkedId) {
        timePeriod.onNext(periodForTimeId(checkedId));
    }

    /**
     * Triggers a reload of the chart data.
     */
    public void reloadData() {
        // combineLatest reuses the latest TimeRange, so its end time stays the moment the period
        // was last chosen and is not moved to now. Nothing happens until a period has been
        // emitted.
        reloadSource.onNext(Boolean.TRUE);
    }

    public void setCurrentDate(DateTime date) {
        String.format("Setting currentDate to %s", date);
        currentDate.onNext(date);
    }

    /**
     * Analytics are logged first. Any exception while building the screenshot, intent or chooser
     * is logged and shown as a generic error instead of crashing.
     */
    void shareReport(TimeRange timeRange) {
        try {
            logShareEvent();

            startActivity(Intent.createChooser(
                    createShareIntent(timeRange),
                    getString(R.string.sendChooserTitle)
            ));
        } catch (Exception e) {
            String error = "Error shareReport " + e.getMessage();
            Logger.error(TAG, error);
            showErrorMessage(getString(R.string.errorMsgUnexpected));
        }
    }

    /**
     * Builds a dialog whose custom title shows the report title with the share icon on its left,
     * the subclass's message and an OK button that cancels it.
     */
    void showInfoDialog() {
        logInfoEvent();

        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.reports_item_view, null);
        TextView cgmInfoTextView = dialogView.findViewById(R.id.txtReportsView);
        cgmInfoTextView.setText(this.getReportTitleRes());

        cgmInfoTextView.setCompoundDrawablePadding(10);
        cgmInfoTextView.setCompoundDrawablesWithIntrinsicBounds(getShareIconRes(), 0, 0, 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.Abbott_Dialog_Alert);
        builder.setCustomTitle(dialogView);
        builder.setMessage(getDialogMessageRes());

        // Add the OK button
        builder.setPositiveButton(getString(R.string.ok), (di, i1) -> {
            di.cancel();
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // The message TextView exists only after show(), so the text style is applied after the
        // dialog is shown.
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setTextAppearance(R.style.Abbott_TextAppearance_Dialog_Message);
    }

    /**
     * Returns the view's old visibility, or GONE when the view is null, so callers can treat a
     * missing view as hidden.
     */
    protected int setVisibilityAndGetPrevious(View view, int visibility) {
        int previous;

        if (view != null) {
            previous = view.getVisibility();
            view.setVisibility(visibility);
        } else {
            previous = View.GONE;
        }

        return previous;
    }

    /**
     * Picks the analytics key by comparing the resolved title string with known info titles; a
     * title that matches none logs no event.
     */
    protected void logInfoEvent() {
        if (TextUtils.equals(getString(this.getReportTitleRes()), getString(R.string.daily_patterns_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsInfo.DailyPatterns_Info.getKey());
        } else if (TextUtils.equals(getString(this.getReportTitleRes()), getString(R.string.low_glucose_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsInfo.LowGlucoseEvents_Info.getKey());
        } else if (TextUtils.equals(getString(this.getReportTitleRes()), getString(R.string.average_glucose_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsInfo.AverageGlucose_Info.getKey());
        } else if (TextUtils.equals(getString(this.getReportTitleRes()), getString(R.string.daily_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsInfo.DailyGraph_Info.getKey());
        }
    }

    /**
     * Hides the share bar, time group and info icon, forces a measure and layout at the root's
     * current size, then draws onto a white bitmap: the title on top and the root view shifted
     * down by the title's height. With a 1080x1600 root and a 120 px title, the bitmap is
     * 1080x1720. The root must already be laid out, because a zero width or height makes
     * createBitmap throw.
     */
    public Bitmap captureScreenshot() {
        // Hide
        setVisibilityAndGetPrevious(statsInfoBarView, View.INVISIBLE);
        setVisibilityAndGetPrevious(timeGroup, View.INVISIBLE);
        setVisibilityAndGetPrevious(info, View.INVISIBLE);

        int w = this.rootView.getWidth();
        int h = this.rootView.getHeight();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
        rootView.measure(widthSpec, heightSpec);
        rootView.layout(0, 0, w, h);

        TextView txtScreenShotTitle = createScreenshotTitle();

        Bitmap bmp = Bitmap.createBitmap(w, h + txtScreenShotTitle.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        txtScreenShotTitle.draw(canvas);
        canvas.translate(0, txtScreenShotTitle.getHeight());
        rootView.draw(canvas);

        // Show
        setVisibilityAndGetPrevious(timeGroup, View.VISIBLE);
        setVisibilityAndGetPrevious(statsInfoBarView, View.VISIBLE);
        setVisibilityAndGetPrevious(info, View.VISIBLE);

        return bmp;
    }

    /**
     * Same title matching as logInfoEvent, with more report kinds; unmatched titles log nothing.
     */
    protected void logShareEvent() {
        if (TextUtils.equals(getString(this.getReportTitleRes()), getString(R.string.daily_patterns_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.DailyPatterns_Share.getKey());
        } else if (TextUtils.equals(getString(this.getReportTitleRes()), getString(R.string.time_in_target_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.TimeInTarget_Share.getKey());
        } else if (TextUtils.equals(getString(this.getReportTitleRes()), getString(R.string.low_glucose_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.LowGlucoseEvents_Share.getKey());
        } else if (TextUtils.equals(getString(this.getReportTitleRes()), getString(R.string.average_glucose_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.AverageGlucose_Share.getKey());
        } else if (TextUtils.equals(getString(this.getReportTitleRes()), getString(R.string.daily_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.DailyGraph_Share.getKey());
        } else if (TextUtils.equals(getString(this.getReportTitleRes()), getString(R.string.menuGMI))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.GMI_Share.getKey());
        } else if (TextUtils.equals(getString(this.getReportTitleRes()), getString(R.string.sensor_usage_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.SensorUsage_Share.getKey());
        }
    }

    /**
     * The first inflated copy is measured at most as wide as the root to get the wrapped text
     * height. The returned copy is laid out to that width and height, which captureScreenshot uses
     * for the bitmap height and the canvas offset.
     */
    protected TextView createScreenshotTitle() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView txtMeasuringTitle = (TextView) inflater.inflate(R.layout.screenshot_title, null);
        txtMeasuringTitle.setText(this.getReportTitleRes());
        txtMeasuringTitle.measure(View.MeasureSpec.makeMeasureSpec(this.rootView.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        TextView txtScreenshotTitle = (TextView) inflater.inflate(R.layout.screenshot_title, null);
        txtScreenshotTitle.layout(0,
                0,
                this.rootView.getWidth(),
                txtMeasuringTitle.getMeasuredHeight());

        txtScreenshotTitle.setText(this.getReportTitleRes());

        return txtScreenshotTitle;
    }

    public void disableShareButton() {
        if (shareButton != null) {
            shareButton.setEnabled(false);
        }
    }

    public void enableShareButton(TimeRange timeRange) {
        try {
            if (shareButton != null) {
                shareButton.setEnabled(true);

                shareButton.setOnClickListener(view -> onShareClicked(timeRange, view));
            }
        } catch (Exception e) {
            String error = "Error enableShareButton " + e.getMessage();
        }
    }

    /**
     * The subclass renders first; a result with no view model then disables sharing and shows the
     * not-enough-data label.
     */
    protected void updateChartVisibility(ViewModelPair item) {
        renderChart(item);
        if (item.getViewModel() == null) {
            disableShareButton();
            PasswordResetDialog.showView(this.notEnoughData);
        } else {
            PasswordResetDialog.hideView(this.notEnoughData);
        }

    }

    /**
     * Each period becomes a TimeRange ending at the clock's time when that period emits, so the
     * end time is fixed at that moment.
     */
    protected Observable<TimeRange> createRequestSource() {
        return getPeriodSource()
                .map(period -> new TimeRange(null, new DateTime(Clock.Companion.now()), period, 1, ZoneMode.LOCAL));
    }

    /**
     * Formats the header range with formats picked by how far apart the two ends are. The end is
     * moved back one minute when it falls at hour 0, so a range ending Mar 8 00:00 counts as
     * ending Mar 7 23:59. Mar 1 to Mar 7 then uses the day-only format for the start and the full
     * date for the end. A range crossing a month or a year uses short-month formats, and the same
     * calendar day gives one full date.
     */
    protected String formatDateRange(TimeRange timeRange) {
        DateTime endTime = timeRange.getPerceivedEndTime();
        if (endTime.getHourOfDay() == 0) {
            endTime = endTime.minusMillis(60000);
        }

        DateTime startTime = timeRange.getPerceivedStartTime();

        int startFormatResource = R.string.reportHeaderDayOnlyFormat;
        int endFormatResource = R.string.reportHeaderFullDateFormat;

        if (endTime.getYear() != startTime.getYear()) {
            startFormatResource = R.string.reportHeaderShortMonthFullFormat;
            endFormatResource = R.string.reportHeaderShortMonthFullFormat;
        } else if (endTime.getMonthOfYear() != startTime.getMonthOfYear()) {
            startFormatResource = R.string.reportHeaderShortMonthFormat;
            endFormatResource = R.string.reportHeaderShortMonthFullFormat;
        } else if (endTime.getDayOfMonth() == startTime.getDayOfMonth()) {
            return FastDateFormat.getInstance(getString(R.string.reportHeaderFullDateFormat), Locale.getDefault()).format(endTime.toDate());
        }

        FastDateFormat startFormat = FastDateFormat.getInstance(getString(startFormatResource), Locale.getDefault());
        FastDateFormat endFormat = FastDateFormat.getInstance(getString(endFormatResource), Locale.getDefault());

        return getString(R.string.reportHeaderDateRangeFormat,
                startFormat.format(startTime.toDate()),
                endFormat.format(endTime.toDate()));
    }

    /**
     * hide() exposes the subject only as an Observable, so callers cannot push periods; subclasses
     * can override this to supply periods another way.
     */
    protected Observable<Period> getPeriodSource() {
        return timePeriod.hide();
    }
}

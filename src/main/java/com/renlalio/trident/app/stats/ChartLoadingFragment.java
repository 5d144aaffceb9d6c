/*
 * Base fragment for stats report screens that reloads chart data whenever the selected period
 * changes or a retry is requested, then hands the result to a subclass to draw. The period radio
 * group feeds the timePeriod subject. Each period becomes a range ending at the current clock
 * time, and that range is combined with reloadSource so either input starts a new load on a
 * background thread. Loaded data updates the days-of-data label and the loading layout state, then
 * goes to the subclass chart via bindChartData. Subscriptions live in a CompositeDisposable
 * created in onResume and disposed in onPause and onDetach, so loading runs only while the
 * fragment is resumed, and sharing draws the laid-out view into a bitmap with a title above it.
 */
package com.renlalio.trident.app.stats;

import android.app.Service;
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

import com.renlalio.trident.app.alarms.GlucoseFormat;
import com.renlalio.trident.app.entities.GlucoseReading;
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment;
import com.renlalio.trident.app.frameworks.utils.Logger;
import com.renlalio.trident.app.sensor.GlucoseRepository;
import com.renlalio.trident.app.alarms.detection.NoteRepository;
import com.renlalio.trident.app.services.ServiceDirectory;
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys;
import com.renlalio.trident.app.ui.stats.StatsChartData;
import com.renlalio.trident.app.ui.stats.StatsLoadMode;
import com.renlalio.trident.app.ui.stats.share.ShareIntentFactoryProvider;
import com.renlalio.trident.app.ui.widgets.LoadingLayout;
import com.renlalio.trident.app.util.Clock;
import com.renlalio.trident.app.util.DeviceInfo;
import com.renlalio.trident.app.views.charts.GlucoseGraphBuilder;
import com.freestylelibre3.app.gb.R;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import kotlin.Unit;

import org.apache.commons.lang3.time.FastDateFormat;
import org.joda.time.DateTime;
import org.joda.time.Period;

public abstract class ChartLoadingFragment extends AbbottBaseFragment {
    private static final String TAG = ChartLoadingFragment.class.getName();
    /**
     * Preset report lengths assigned in the static block; getPeriodForTimeId maps radio button ids
     * onto the last four of them.
     */
    protected static final Period NO_TIME;
    protected static final Period ONE_WEEK;
    public static final String UNABLE_TO_SHARE_REPORT = "Unable to share report";
    protected static final Period TWO_WEEKS;
    protected static final Period THIRTY_DAYS;
    protected static final Period NINETY_DAYS;
    private final ZoneMode zoneMode;

    private GlucoseRepository dataManager;
    private NoteRepository notesManager;

    /**
     * Holds the latest selected period; as a BehaviorSubject it replays that period to each new
     * subscriber, so the subscription made in onResume starts loading without waiting for a new
     * selection.
     */
    private final BehaviorSubject<Period> timePeriod = BehaviorSubject.create();
    /**
     * Starts with TRUE so combineLatest can emit as soon as the first period arrives; each later
     * onNext from onRetry re-emits the current range and starts another load. The Boolean value
     * itself is ignored.
     */
    private final BehaviorSubject<Boolean> reloadSource = BehaviorSubject.createDefault(Boolean.TRUE);
    private final StatsLoadMode dataRequest;

    private View rootView;
    private io.reactivex.disposables.CompositeDisposable disposable;
    /**
     * Created anew in each onResume and disposed in onPause and onDetach; every subscription made
     * by setupObservables is added to it.
     */
    private io.reactivex.disposables.CompositeDisposable compositeDisposable;

    protected TextView notEnoughData;
    private View dateBar;
    private TextView dateDisplay;
    protected TextView daysOfData;

    private RadioGroup timeGroup;
    private ImageButton forward;
    private ImageButton back;
    private ImageView info;

    private View statsInfoBarView;
    private LoadingLayout loadingView;
    private ImageView shareButton;
    private LinearLayout statsTimeBar;

    private Observable<StatsChartData> mDataSource;
    private Disposable disposableDataSource;
    private Disposable disposableChartTime;

    protected int minimumDaysOfHistoricalDataRequired = 0;

    protected GlucoseFormat gf;

    static {
        NO_TIME = Period.days(0);
        ONE_WEEK = Period.days(7);
        TWO_WEEKS = Period.days(14);
        THIRTY_DAYS = Period.days(30);
        NINETY_DAYS = Period.days(90);
    }

    /**
     * Subclasses choose which data the loader fetches and the zone mode used for each range; the
     * repositories are taken as shared instances when the fragment is constructed.
     */
    protected ChartLoadingFragment(StatsLoadMode dataRequest, ZoneMode zoneMode) {
        this.dataRequest = dataRequest;
        this.zoneMode = zoneMode;
        this.dataManager = GlucoseRepository.Companion.getInstance();
        this.notesManager = NoteRepository.INSTANCE;
        this.gf = new GlucoseFormat();
    }

    /**
     * Order matters: the days label is filled first, NORMAL state then enables share and shows
     * notEnoughData by default, and bindChartData runs last so a subclass can override those two
     * views when the data is empty.
     */
    private void onChartDataLoaded(StatsChartData statsChartData) {
        updateDaysOfData2(statsChartData);
        updateViewsForState(LoadingLayout.State.NORMAL);
        bindChartData(statsChartData);
    }

    private void onChartError(Throwable th) {
        Logger.error(TAG, "updating chart: " + th.getMessage());
        updateViewsForState(LoadingLayout.State.ERROR);
    }

    /**
     * Pushing the period re-runs the range, loading and date header pipelines built in
     * setupObservables.
     */
    private void onTimeGroupChanged(RadioGroup radioGroup, int i) {
        this.timePeriod.onNext(getPeriodForTimeId(i));
    }

    /**
     * The reload step of ChartLoadStep: the reload value carries nothing, the range passes on.
     */
    static void onStepLoaded(Boolean reload, TimeRange range) {
    }

    private void onInfoClicked(View view) {
        showInfoDialog();
    }

    private void trackDataSourceSubscription(Disposable subscription) {
        this.compositeDisposable.add(subscription);
    }

    private void showLoading(TimeRange range) {
        updateViewsForState(LoadingLayout.State.LOADING);
    }

    /**
     * Runs the loader on the io scheduler and delivers on the main thread. Errors are logged,
     * switch the view to ERROR and are then replaced by an empty stream, so the outer flatMap in
     * setupObservables never terminates and a later period change or retry can still load.
     */
    private ObservableSource<StatsChartData> loadChartData(TimeRange range) {
        return StatsChartData.createLoader(dataManager, notesManager, range, dataRequest, zoneMode)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError(throwable ->
                        Logger.error(TAG, "initObservables Error loading chart data: " + throwable.getMessage()))
                .doOnError(throwable -> showLoadError(throwable))
                .onErrorResumeNext(Observable.empty());
    }

    private void showLoadError(Throwable throwable) {
        updateViewsForState(LoadingLayout.State.ERROR);
    }

    /**
     * Builds an alert whose custom title is the subclass title text with its icon on the left, and
     * whose message is the subclass message resource. The message TextView is looked up only after
     * show(), once the dialog has built its views.
     */
    private void showInfoDialog() {
        logInfoAnalytics();
        View detailsView = LayoutInflater.from(requireContext()).inflate(R.layout.reports_item_view, null);
        TextView messageView = detailsView.findViewById(R.id.txtReportsView);
        messageView.setText(this.getTitleResId());
        messageView.setCompoundDrawablePadding(10);
        messageView.setCompoundDrawablesWithIntrinsicBounds(this.getIconResId(), 0, 0, 0);

        androidx.appcompat.app.AlertDialog messageDialog = new androidx.appcompat.app.AlertDialog.Builder(requireContext(), R.style.Abbott_Dialog_Alert)
                .setCustomTitle(detailsView)
                .setMessage(this.getMessageResId())
                .setPositiveButton(getString(R.string.ok), (di, i) -> di.cancel())
                .create();

        messageDialog.show();
        TextView view = messageDialog.findViewById(android.R.id.message);
        view.setTextAppearance(R.style.Abbott_TextAppearance_Dialog_Message);
    }

    /**
     * Counts the distinct local calendar days that have readings up to today and compares them
     * with the days of the requested range. For example, readings on 5 different days of a 7-day
     * range format 5 and 7 into the days_of_data text in dark red; 7 days of 7 shows it in dark
     * gray.
     */
    private void updateDaysOfData2(StatsChartData statsChartData) {
        String debugLogMessage =
                "updateDaysOfData(): Got data for " + statsChartData.chartTime.getPerceivedStartTime() + " to " + statsChartData.chartTime.getPerceivedEndTime();
        if (daysOfData != null) {
            Set localDates;
            int realDaysToLoad = statsChartData.chartTime.daysToLoad.getDays();
            localDates = new HashSet();
            for (GlucoseReading reading : GlucoseGraphBuilder.filterReadingsUpToToday(statsChartData.historicGlucoseReadings)) {
                // Each reading is reduced to its date in the default time zone, so several
                // readings on the same day count once.
                localDates.add(new DateTime(reading.getTimestampUTC()).withTimeAtStartOfDay().toLocalDate());
            }
            daysOfData.setText(
                    String.format(getResources().getString(R.string.days_of_data),
                            localDates.size(),
                            realDaysToLoad));
            daysOfData.setTextColor(localDates.size() >= realDaysToLoad ? Color.DKGRAY : getResources().getColor(R.color.red_dark));
            daysOfData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every state except NORMAL hides the days label, while NORMAL leaves it as updateDaysOfData2
     * set it. Share is enabled and notEnoughData shown only in NORMAL. Exceptions from these view
     * calls are logged and dropped.
     */
    private void updateViewsForState(LoadingLayout.State state) {
        try {
            if (this.loadingView != null) {
                this.loadingView.setState(state);
            }
            if (daysOfData != null && state != LoadingLayout.State.NORMAL) {
                daysOfData.setVisibility(View.GONE);
            }
            if (this.shareButton != null) {
                this.shareButton.setEnabled(state == LoadingLayout.State.NORMAL);
            }
            if (this.notEnoughData != null) {
                this.notEnoughData.setVisibility(state == LoadingLayout.State.NORMAL ? View.VISIBLE : View.GONE);
            }
        } catch (Exception ex) {
            Logger.error("ChartLoadingFragment", "Error updateReportViews " + ex.getMessage());
        }
    }

    /**
     * Shows the message in an alert dialog with no title.
     */
    private void showToast(String message) {
        DeviceInfo.showAlertDialog(requireContext(), null, message);
    }

    /**
     * Maps the radio buttons to 7, 14 and 30 days; any other id, including the -1 a RadioGroup
     * reports when nothing is checked, yields ninety days.
     */
    private static Period getPeriodForTimeId(int id) {
        switch (id) {
            case R.id.time7:
                return ONE_WEEK;
            case R.id.time14:
                return TWO_WEEKS;
            case R.id.time30:
                return THIRTY_DAYS;
            default:
                return NINETY_DAYS;
        }
    }

    private void initListeners() {
        if (this.info != null) {
            this.info.setOnClickListener(view ->
                    onInfoClicked(view));
        }
    }

    private String getShareTitle() {
        return getString(getShareTitleResId());
    }

    /**
     * The screenshot is taken at once here, so the bitmap shows the chart as currently drawn;
     * failures reported through the callback go to onShareError.
     */
    private Intent createShareIntent(TimeRange range) {
        return ShareIntentFactoryProvider
                .Companion
                .createShareIntentFactory()
                .createShareIntent(requireActivity().getApplicationContext(),
                        captureScreenshot(),
                        getShareTitle(),
                        formatDateRange(range),
                        throwable -> onShareError(throwable));
    }

    /**
     * Must run after compositeDisposable is created in onResume, since every subscription made
     * here is added to it.
     */
    private void setupObservables() {
        if (loadingView != null) {
            loadingView.setRetryAction(() -> onRetry());
        }

        // every reload request re-emits the latest chart range
        Observable<TimeRange> requestSource =
                Observable.combineLatest(this.reloadSource, createRequestSource(), (reload, range) -> range)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnSubscribe(this::trackDataSourceSubscription);

        // requestSource is subscribed twice, once here and once for the date header, and each
        // subscription builds its own combineLatest chain tracked through doOnSubscribe. Each
        // range first sets LOADING, then flatMap starts a load for it; flatMap lets loads for
        // successive ranges run side by side and deliver in the order they finish.
        this.mDataSource =
                requestSource
                        .doOnNext(range -> showLoading(range))
                        .doOnNext(range -> String.format("Requesting data for %s to %s", range.getPerceivedStartTime(), range.getPerceivedEndTime()))
                        .flatMap(range -> loadChartData(range));

        // Chart results reach onChartDataLoaded on the main thread.
        this.disposableDataSource =
                this.mDataSource
                        .subscribe(chartData -> onChartDataLoaded(chartData), throwable -> onChartError(throwable));
        this.compositeDisposable.add(this.disposableDataSource);

        // The date header is wired only when the layout has one; its text follows each range as
        // formatted by formatDateRange and stops updating when the view is detached.
        if (this.dateDisplay != null) {
            dateDisplay.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro-Semibold.ttf"));
            dateDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_report_header));
            this.disposableChartTime =
                    requestSource
                            .map(this::formatDateRange)
                            .compose(RxLifecycleAndroid.bindView(this.dateDisplay))
                            .subscribe(com.jakewharton.rxbinding2.widget.RxTextView.text(this.dateDisplay));

            this.compositeDisposable.add(this.disposableChartTime);
        }

        if (timeGroup != null) {
            this.timeGroup.setOnCheckedChangeListener((group, i) -> onTimeGroupChanged(group, i));
            // The listener is attached first, then the period of the currently checked button is
            // pushed so the first load starts without user input.
            this.timePeriod.onNext(getPeriodForTimeId(timeGroup.getCheckedRadioButtonId()));
        }

    }

    /**
     * Any lookup may return null when a subclass layout lacks that view, which is why the rest of
     * the class null-checks these fields.
     */
    private void bindViews(View view) {
        if (view != null) {
            back = view.findViewById(R.id.back_button);
            forward = view.findViewById(R.id.forward_button);
            dateBar = view.findViewById(R.id.bar_chart_include_header);
            dateDisplay = view.findViewById(R.id.date_header);
            timeGroup = view.findViewById(R.id.time_group);
            daysOfData = view.findViewById(R.id.days_of_data);
            loadingView = view.findViewById(R.id.chartLoadingView);
            shareButton = view.findViewById(R.id.share);
            statsTimeBar = view.findViewById(R.id.bar_chart_include_time_bar);
            statsInfoBarView = view.findViewById(R.id.bar_chart_include_share_and_info_bar);
            notEnoughData = view.findViewById(R.id.not_enough_data);
            info = view.findViewById(R.id.info);
        }
    }

    private void onShareClicked(TimeRange range, View view) {
        shareReport(range);
    }

    /**
     * The range ends at the current Clock time and spans the given period, built in this
     * fragment's zone mode.
     */
    private TimeRange createChartRange(Period period) {
        return new TimeRange(null, new DateTime(Clock.Companion.now()), period, 1, this.zoneMode);
    }

    private void trackPeriodSubscription(Disposable subscription) {
        this.compositeDisposable.add(subscription);
    }

    /**
     * Logs the failure and shows a generic error dialog; the return value satisfies the Kotlin
     * callback type.
     */
    private Unit onShareError(Throwable throwable) {
        String errorMsg = "Unable to share report" + throwable.getMessage();
        Logger.error(TAG, errorMsg);
        showToast(getString(R.string.errorMsgUnexpected));
        return null;
    }

    /**
     * Pushing any value makes combineLatest re-emit the latest range, so the same period is loaded
     * again.
     */
    public void onRetry() {
        this.reloadSource.onNext(Boolean.TRUE);
    }

    /**
     * Logs the share event, then opens a system chooser around the share intent.
     */
    void shareReport(TimeRange range) {
        logShareAnalytics();
        startActivity(Intent.createChooser(createShareIntent(range), getString(R.string.sendChooserTitle)));
    }

    /**
     * Returns the previous visibility, or 8 (View.GONE) when the view is null, in which case
     * nothing is changed.
     */
    protected int setViewVisibility(View view, int visibility) {
        int oldVisibility = 8;
        if (view != null) {
            oldVisibility = view.getVisibility();
            view.setVisibility(visibility);
        }
        return oldVisibility;
    }

    protected abstract void bindChartData(StatsChartData statsChartData);

    /**
     * These resource ids default to 0; subclasses override them for the info dialog, the
     * screenshot title, the share title and the analytics title matching.
     */
    public int getTitleResId() {
        return 0;
    }

    public int getShareTitleResId() {
        return 0;
    }

    public int getMessageResId() {
        return 0;
    }

    public int getIconResId() {
        return 0;
    }

    protected abstract int getLayoutResId();

    /**
     * An end time in hour 0 is moved back one minute, so a range ending at 00:00 on the 15th shows
     * the 14th as its end. Different years use the short-month-full pattern on both ends;
     * different months use short-month for the start and short-month-full for the end; the same
     * day returns a single full date; the same month with different days uses day-only for the
     * start and the full date for the end.
     */
    protected String formatDateRange(TimeRange timeRange) {
        int monthPattern;
        int overallPattern;

        DateTime endTime = timeRange.getPerceivedEndTime();
        if (endTime.getHourOfDay() == 0) {
            endTime = endTime.minusMillis(60000);
        }
        DateTime startTime = timeRange.getPerceivedStartTime();
        overallPattern = R.string.reportHeaderDayOnlyFormat;
        monthPattern = R.string.reportHeaderFullDateFormat;
        if (endTime.getYear() != startTime.getYear()) {
            overallPattern = R.string.reportHeaderShortMonthFullFormat;
            monthPattern = R.string.reportHeaderShortMonthFullFormat;
        } else if (endTime.getMonthOfYear() != startTime.getMonthOfYear()) {
            overallPattern = R.string.reportHeaderShortMonthFormat;
            monthPattern = R.string.reportHeaderShortMonthFullFormat;
        } else if (endTime.getDayOfMonth() == startTime.getDayOfMonth()) {
            String common = getString(R.string.reportHeaderFullDateFormat);
            FastDateFormat commonFormat = FastDateFormat.getInstance(common, Locale.getDefault());
            return commonFormat.format(endTime.toDate());
        }
        FastDateFormat overallFormat = FastDateFormat.getInstance(getString(overallPattern), Locale.getDefault());
        FastDateFormat monthFormat = FastDateFormat.getInstance(getString(monthPattern), Locale.getDefault());
        return this.getString(R.string.reportHeaderDateRangeFormat, overallFormat.format(startTime.toDate()), monthFormat.format(endTime.toDate()));
    }

    /**
     * Exposes the periods without letting callers push into the subject; createRequestSource
     * builds on it and can be overridden.
     */
    protected Observable<Period> getTimePeriodSource() {
        return this.timePeriod.hide();
    }


    /**
     * Hook run in onResume before the data pipeline is subscribed, so a subclass configures its
     * chart before the first result arrives.
     */
    protected void setupChart() {
    }

    public void disableShareButton() {
        if (this.shareButton != null) {
            this.shareButton.setEnabled(false);
        }
    }

    /**
     * The click listener captures this range, so a share sends the range the chart was bound with
     * rather than any later selection.
     */
    public void enableShareButton(TimeRange chartTime) {
        if (this.shareButton != null) {
            this.shareButton.setEnabled(true);
            this.shareButton.setOnClickListener(view -> onShareClicked(chartTime, view));
        }
    }

    /**
     * Each emitted period becomes a new range ending now, so picking the same period again later
     * moves the range forward in time.
     */
    protected Observable<TimeRange> createRequestSource() {
        return getTimePeriodSource()
                .map(period -> this.createChartRange(period))
                .doOnSubscribe(this::trackPeriodSubscription);
    }

    /**
     * Fragment lifecycle callbacks
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the subclass layout without attaching it and binds the shared views; subclasses
        // look up their own views in the returned root afterwards.
        this.rootView = inflater.inflate(getLayoutResId(), container, false);
        this.bindViews(rootView);
        this.initListeners();
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * Disposes the individually held subscriptions; they are also in compositeDisposable, which
     * onPause has normally disposed already.
     */
    @Override
    public void onDestroy() {
        if (null != this.disposable) {
            this.disposable.dispose();
            this.disposable = null;
        }
        if (disposableDataSource != null && !disposableDataSource.isDisposed()) {
            disposableDataSource.dispose();
            disposableDataSource = null;
        }
        if (disposableChartTime != null && !disposableChartTime.isDisposed()) {
            disposableChartTime.dispose();
            disposableChartTime = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        super.onDetach();
    }

    /**
     * Disposing here stops chart loading and the date header updates while paused; onResume
     * rebuilds them.
     */
    @Override
    public void onPause() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        super.onPause();
    }

    /**
     * A new CompositeDisposable is needed each time because a disposed one disposes anything added
     * to it at once. The subject still holds the last period, so resuming reloads it.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
        this.setupChart();
        this.setupObservables();
    }

    /**
     * Matches the subclass title text against three known titles to choose the info event; any
     * other title logs nothing.
     */
    protected void logInfoAnalytics() {
        if (TextUtils.equals(getString(getTitleResId()), getString(R.string.time_in_target_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsInfo.TimeInTarget_Info.getKey());
        } else if (TextUtils.equals(getString(getTitleResId()), getString(R.string.menuGMI))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsInfo.GMI_Info.getKey());
        } else if (TextUtils.equals(getString(getTitleResId()), getString(R.string.sensor_usage_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsInfo.SensorUsage_Info.getKey());
        }
    }

    /**
     * Hides the share and info bar, the info icon and the period buttons, re-measures and lays out
     * the root at its current size, then draws the title and the root below it onto a white bitmap
     * tall enough for both. The three views are set to VISIBLE afterwards whatever their earlier
     * visibility was.
     */
    public Bitmap captureScreenshot() {
        Bitmap bitmap;

        setViewVisibility(statsInfoBarView, View.INVISIBLE);
        setViewVisibility(info, View.INVISIBLE);
        setViewVisibility(timeGroup, View.INVISIBLE);

        int w = rootView.getWidth();
        int h = rootView.getHeight();

        int widthSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
        rootView.measure(widthSpec, heightSpec);

        rootView.layout(0, 0, w, h);
        TextView title = createScreenshotTitle();
        // For example, a 1080 by 1600 root with a 90-pixel title gives a 1080 by 1690 bitmap.
        bitmap = Bitmap.createBitmap(w, h + title.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(bitmap);
        c.drawColor(Color.WHITE);

        title.draw(c);
        c.translate(0, title.getHeight());

        rootView.draw(c);

        setViewVisibility(timeGroup, View.VISIBLE);
        setViewVisibility(info, View.VISIBLE);
        setViewVisibility(statsInfoBarView, View.VISIBLE);
        return bitmap;
    }

    /**
     * Same title matching as logInfoAnalytics, choosing among the share events instead.
     */
    protected void logShareAnalytics() {
        if (TextUtils.equals(getString(getTitleResId()), getString(R.string.time_in_target_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.TimeInTarget_Share.getKey());
        } else if (TextUtils.equals(getString(getTitleResId()), getString(R.string.menuGMI))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.GMI_Share.getKey());
        } else if (TextUtils.equals(getString(getTitleResId()), getString(R.string.sensor_usage_info_title))) {
            ServiceDirectory.Companion.getINSTANCE().getAnalyticsManager().event(AnalyticsKeys.ReportsShare.SensorUsage_Share.getKey());
        }
    }

    /**
     * The first inflated title is only measured, wrapped to at most the root width; the returned
     * second copy is laid out with that measured height, which captureScreenshot reads through
     * getHeight to size the bitmap and offset the chart.
     */
    protected TextView createScreenshotTitle() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        TextView title = (TextView) inflater.inflate(R.layout.screenshot_title, null);
        title.setText(getTitleResId());

        title.measure(View.MeasureSpec.makeMeasureSpec(rootView.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        TextView copy = (TextView) inflater.inflate(R.layout.screenshot_title, null);
        copy.layout(0, 0, rootView.getWidth(), title.getMeasuredHeight());
        copy.setText(getTitleResId());

        return copy;
    }
}

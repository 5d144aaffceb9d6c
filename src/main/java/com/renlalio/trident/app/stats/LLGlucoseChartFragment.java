/*
 * Base fragment that draws a glucose line chart over a time window. Off the home screen it also
 * shows report extras: a date header, a days-of-data count, a period picker, and share and info
 * buttons. Static subjects hold the current date, the chosen period and a reload trigger;
 * buildChartRequest turns date and period into a TimeRange, and subscribeObservables joins that
 * with the reload trigger, shows loading, builds a ChartUiState in loadChartModel on an io thread
 * and renders it on the main thread. The same request stream also yields the report name and the
 * header text. Subscriptions are made in onResume into a fresh CompositeDisposable and disposed in
 * onPause and onDetach, and none are made while the home view model is in masked mode.
 */
package com.renlalio.trident.app.stats;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.renlalio.trident.app.alarms.AlarmType;
import com.renlalio.trident.app.alarms.GlucoseFormat;
import com.renlalio.trident.app.alarms.GlucoseSettings;
import com.renlalio.trident.app.core.appConfig.AlarmConfig;
import com.renlalio.trident.app.core.appConfig.AppConfig;
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys;
import com.renlalio.trident.app.entities.GlucoseReading;
import com.renlalio.trident.app.carbs.units.GlucoseUnit;
import com.renlalio.trident.app.alarm.BannerViewModel;
import com.renlalio.trident.app.alarm.HomeFragmentViewModel;
import com.renlalio.trident.app.banner.HomeScreenState;
import com.renlalio.trident.app.frameworks.alarms.AlarmManager;
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment;
import com.renlalio.trident.app.frameworks.utils.Logger;
import com.renlalio.trident.app.sensor.GlucoseRepository;
import com.renlalio.trident.app.startup.Bootstrapper;
import com.renlalio.trident.app.ui.datadecorators.NoteBalloonFrame;
import com.renlalio.trident.app.ui.widgets.LoadingLayout;
import com.renlalio.trident.app.util.Clock;
import com.renlalio.trident.app.util.TimeZoneOffsetInfo;
import com.renlalio.trident.app.views.charts.ChartBinding;
import com.renlalio.trident.app.views.charts.ChartFactory;
import com.renlalio.trident.app.views.charts.ChartOption;
import com.renlalio.trident.app.views.charts.ChartUiState;
import com.renlalio.trident.app.views.charts.GlucoseGraphBuilder;
import com.renlalio.trident.app.views.charts.GraphElementModel;
import com.renlalio.trident.app.views.charts.GraphModel;
import com.renlalio.trident.app.views.charts.GraphPreset;
import com.renlalio.trident.app.views.charts.GraphTimeChangeModel;
import com.renlalio.trident.app.views.charts.LLLineChartView;
import com.renlalio.trident.app.views.charts.NoteBalloonPresenter;
import com.renlalio.trident.app.views.charts.NoteGroup;
import com.renlalio.trident.app.views.charts.ReadingsChartData;
import com.renlalio.trident.app.views.charts.TimeZoneBalloon;
import com.freestylelibre3.app.gb.R;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.Period;

/**
 * Chart taps from the charting library come back through onValueSelected and onNothingSelected;
 * subclasses supply layout, chart style and the info dialog's icon, title and message.
 */
public abstract class LLGlucoseChartFragment extends AbbottBaseFragment implements OnChartValueSelectedListener {

  private static final String SPACE = " ";
  private static final String SLASH = "/";
  private static final String UNDERSCORE = "_";

  protected BannerViewModel scanBannerViewModel;

  protected abstract int getLayoutResId();

  /**
   * Matches the literal " - " so the header's spaced hyphen collapses to "-" in report names;
   * PATTERN_SLASH does the same for " / ".
   */
  private static final Pattern PATTERN_HYPHEN =
      Pattern.compile(SPACE + "-" + SPACE, Pattern.LITERAL);
  private static final Pattern PATTERN_SLASH =
      Pattern.compile(SPACE + SLASH + SPACE, Pattern.LITERAL);
  /**
   * These two patterns turn every remaining space and slash into an underscore in the final report
   * name.
   */
  private static final Pattern PATTERN_SPACE_UNDERSCORE = Pattern.compile(SPACE);
  private static final Pattern PATTERN_SLASH_UNDERSCORE = Pattern.compile(SLASH);
  private static final String REPORT_FORMAT = "%s_%s";

  /**
   * getDays() on these periods gives the target day count shown in the days-of-data text.
   */
  protected static final Period NO_TIME = Period.days(0);
  protected static final Period ONE_DAY = Period.days(1);
  protected static final Period ONE_WEEK = Period.days(7);
  protected static final Period TWO_WEEKS = Period.days(14);
  protected static final Period THIRTY_DAYS = Period.days(30);
  protected static final Period NINETY_DAYS = Period.days(90);

  /**
   * Static, so date and period are shared by every instance of every subclass; each
   * BehaviorSubject replays its latest value to new subscribers, which lets combineLatest emit at
   * once.
   */
  protected static io.reactivex.subjects.BehaviorSubject<DateTime> currentDate = io.reactivex.subjects.BehaviorSubject.create();
  private static io.reactivex.subjects.BehaviorSubject<Period> timePeriod = io.reactivex.subjects.BehaviorSubject.create();

  /**
   * Recreated in each onResume, because a disposed CompositeDisposable immediately disposes
   * anything added to it later; every tracking helper adds here.
   */
  private io.reactivex.disposables.CompositeDisposable compositeDisposable;

    // UI
  protected LLLineChartView glucoseChart;
  private ImageView info;
  private ImageView shareButton;
  private TextView dateDisplay;
  private TextView daysOfData;
  private RadioGroup timeGroup;
  private LoadingLayout loadingView;

  /**
   * Starts as TRUE so the combineLatest in subscribeObservables does not wait on it; each later
   * push from the retry action re-emits the latest chart request.
   */
  private static io.reactivex.subjects.BehaviorSubject<Boolean> reloadSource = io.reactivex.subjects.BehaviorSubject.createDefault(Boolean.TRUE);
  private Disposable disposable1ChartTime;
  private Disposable disposableChartTime;
  private Disposable disposableDataSource;
  private HomeFragmentViewModel homeFragmentViewModel;
  protected GlucoseSettings appUserSettings;
  protected GlucoseFormat gf;
  private AlarmManager alarmManager;

  private static final String TAG = LLGlucoseChartFragment.class.getName();

  /**
   * Set in onAttach only when the host context implements ChartListener; while null, reading and
   * note selections do nothing.
   */
  protected ChartListener listener = null;
  /**
   * Rewritten by buildReportName on each chart request; stays empty when there is no title or
   * context.
   */
  private String reportName = "";
  private View rootView;

  public LLGlucoseChartFragment() {

    // Each new instance resets the shared date to now and the shared period to 12 hours, values
    // that other live instances also see; binding a time group replaces the period again.
    setCurrentDate(new DateTime( Clock.Companion.now()));
    timePeriod.onNext(Period.hours(12));
    appUserSettings = GlucoseSettings.INSTANCE;
    gf = new GlucoseFormat();
    alarmManager = AlarmManager.getInstance();
  }

  private void onInfoClick(View view) {
    showInfoDialog();
  }

  public abstract int getIconResId();

  abstract public int getTitleResId();

  public abstract int getMessageResId();

  private void showLoading(TimeRange time) {
    updateReportViews(LoadingLayout.State.LOADING);
  }

  /**
   * Order matters: the days-of-data text is filled and made visible first, the NORMAL state then
   * leaves it visible and enables share, and only then is the chart drawn.
   */
  private void onChartDataLoaded(ChartUiState model) {
    updateDaysOfData(model);
    updateReportViews(LoadingLayout.State.NORMAL);
    renderChartIfUnmasked(model);
  }

  private void setReportName(String name) {
    reportName = name;
  }

  private void trackChartTimeSource(Disposable disposable) {
    compositeDisposable.add(disposable);
  }

  private void trackDataSource(Disposable disposable) {
    compositeDisposable.add(disposable);
  }

  /**
   * Lets subclasses tie their own subscriptions to the same pause and detach disposal.
   */
  protected void trackSubscription(Disposable disposable) {
    compositeDisposable.add(disposable);
  }

  private void requestReload() {
    reloadSource.onNext(true);
  }

  /**
   * The reload step of GlucoseChartLoadStep: the reload value carries nothing, the range passes on.
   */
  static void onStepLoaded(Boolean reload, TimeRange range) {
  }

  private void showInfoDialog() {
    androidx.appcompat.app.AlertDialog.Builder builder =
        new androidx.appcompat.app.AlertDialog.Builder(requireActivity(), R.style.Abbott_Dialog_Alert);

    builder.setIcon(getIconResId());
    builder.setTitle(getTitleResId());
    builder.setMessage(getMessageResId());
    // A null listener means the OK button only dismisses the dialog.
    builder.setPositiveButton(R.string.ok, null);
    // show it
    builder.create()
        .show();
  }

  /**
   * Example: with the 14-day button chosen and 9 days in the model, the text gets 9 and 14 and
   * turns dark red; 14 of 14 shows dark gray. Under the 12-hour period getDays() is 0, so any
   * count meets the target.
   */
  private void updateDaysOfData(ChartUiState model) {
    int numDaysOfData = model.getDaysOfData();
    if ((daysOfData != null)) {
      int desiredNumDays = timePeriod.getValue().getDays();
      daysOfData.setText(
          String.format(
              getResources().getString(R.string.days_of_data), numDaysOfData, desiredNumDays));
      daysOfData.setTextColor(numDaysOfData < desiredNumDays ? getResources().getColor(R.color.red_dark) : Color.DKGRAY);
      daysOfData.setVisibility(View.VISIBLE);
    }
  }

  private void updateReportViews(LoadingLayout.State state) {
    try {
      // On the home screen bindViews leaves the report views unbound, so there is nothing to
      // update.
      if (HomeScreenState.INSTANCE.isHomeFragmentVisible()) {
        // no report views are bound on this chart
      } else {
        // Any non-NORMAL state hides the count; updateDaysOfData shows it again once data arrives.
        if ((daysOfData != null) && (state != LoadingLayout.State.NORMAL)) {
          daysOfData.setVisibility(View.GONE);
        }

        if (shareButton != null) {
          shareButton.setEnabled(state == LoadingLayout.State.NORMAL);
        }
      }
    } catch (Exception e) {
      // Failures are logged and swallowed so a loading-state change never breaks the stream.
      Logger.error(LLGlucoseChartFragment.class.getSimpleName(), "Error updateReportViews " + e.getMessage());
    }
  }

  @Override
  public void onNothingSelected() {
    clearNoteBalloon();
  }

  /**
   * Clearing the reference view empties the balloon frame in the activity layout.
   */
  private void clearNoteBalloon() {
    NoteBalloonFrame noteFrame = getActivity().findViewById(R.id.note_balloon_frame);
    if (noteFrame != null) {
      noteFrame.setReferenceView(null);
    }
  }

  private String buildDateHeader(TimeRange time) {
    DateTime endDay = time.getPerceivedEndTime();
    // When the end falls in the midnight hour one minute is taken off, so an end of exactly 00:00
    // is shown as the previous day.
    if (endDay.getHourOfDay() == 0) {
      endDay = endDay.minusMillis(1000 * 60);
    }
    // This local is the range start and hides the static currentDate subject inside this method.
    DateTime currentDate = time.getPerceivedStartTime();
    int startResId;
    int endResId;

    // Example: start on the 1st and end at 00:00 on the 8th of the same month gives an end on the
    // 7th at 23:59, so the day-only format is used for the start and the full date for the end.
    if (endDay.getYear() != currentDate.getYear()) {
      startResId = R.string.reportHeaderShortMonthFullFormat;
      endResId = R.string.reportHeaderShortMonthFullFormat;
    } else if (endDay.getMonthOfYear() != currentDate.getMonthOfYear()) {
      startResId = R.string.reportHeaderShortMonthFormat;
      endResId = R.string.reportHeaderShortMonthFullFormat;
    } else if (endDay.getDayOfMonth() != currentDate.getDayOfMonth()) {
      startResId = R.string.reportHeaderDayOnlyFormat;
      endResId = R.string.reportHeaderFullDateFormat;
    } else {
      // start and end fall on the same day
      endResId = R.string.reportHeaderFullDateFormat;
      // A single-day range prints only the end date.
      org.apache.commons.lang3.time.FastDateFormat sameDayEndFormat = org.apache.commons.lang3.time.FastDateFormat.getInstance( getString(endResId), Locale.getDefault());
      return sameDayEndFormat.format(endDay.toDate());
    }

    org.apache.commons.lang3.time.FastDateFormat startFormat = org.apache.commons.lang3.time.FastDateFormat.getInstance( getString(startResId), Locale.getDefault());
    org.apache.commons.lang3.time.FastDateFormat endFormat = org.apache.commons.lang3.time.FastDateFormat.getInstance( getString(endResId), Locale.getDefault());

    return getString(
        R.string.reportHeaderDateRangeFormat,
        startFormat.format(currentDate.toDate()),
        endFormat.format(endDay.toDate()));
  }

  /**
   * Maps a period-picker radio button to its Period.
   */
  private static Period periodForRadioId(int id) {
    Period period;
    switch (id) {
      case R.id.time7:
        period = ONE_WEEK;
        break;
      case R.id.time14:
        period = TWO_WEEKS;
        break;
      case R.id.time30:
        period = THIRTY_DAYS;
        break;
      case R.id.time90:
        period = NINETY_DAYS;
        break;
      // Any other id, including -1 when no button is checked, falls back to one day.
      default:
        period = ONE_DAY;
        break;
    }
    return period;
  }

  private String buildReportName(TimeRange time) {
    String result = "";
    int reportTitleResId = getTitleResId();

    // Returns the empty string when the subclass has no title or the fragment is detached.
    if (reportTitleResId != 0) {
      Context context = getContext();
      if (context != null) {
        String title = getResources().getString(reportTitleResId);
        // Example: title "X Y" and header "a - b c" give "X Y_a-b c", and the next line turns that
        // into "X_Y_a-b_c".
        title = String.format(REPORT_FORMAT, title, PATTERN_SLASH.matcher(PATTERN_HYPHEN.matcher(buildDateHeader(time)).replaceAll(Matcher.quoteReplacement("-"))).replaceAll(Matcher.quoteReplacement(SLASH)));
        result = PATTERN_SLASH_UNDERSCORE.matcher(PATTERN_SPACE_UNDERSCORE.matcher(title).replaceAll(UNDERSCORE)).replaceAll(UNDERSCORE);
      }
    }
    return result;
  }


  /**
   * hide() stops callers from pushing into the subject; the subscription is tracked so it is
   * disposed on pause.
   */
  private Observable<DateTime> currentDateFlow() {

    return currentDate.hide().doOnSubscribe(
        disposable -> {
          trackCurrentDate(disposable);
        });
  }



  private void initListeners() {
    if (info != null) {
      info.setOnClickListener(this::onInfoClick);
    }
  }


  private Observable<Period> timePeriodFlow() {
    return timePeriod.hide().doOnSubscribe(
        disposable -> {
          trackTimePeriod(disposable);
        });
  }

  // applies the chart styling without any data
  private void setupChart() {
    // A null binding applies the chart styling with no data set.
    ChartFactory.Companion.configureChart(getContext(), glucoseChart, null);
  }

  protected abstract GraphPreset getChartStyle();

  private void subscribeObservables() {
    if (loadingView != null) {
      // Retry pushes into reloadSource, which re-emits the latest TimeRange and reloads the chart.
      loadingView.setRetryAction(() -> requestReload());
    }

    // re-emits the latest chart request whenever a reload is triggered
    final Observable<TimeRange> dataSource =
        Observable.combineLatest(
                reloadSource, buildChartRequest().doOnSubscribe(disposable -> trackChartTimeSource(disposable)), (reload, request) -> request)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnSubscribe(disposable -> trackDataSource(disposable));

    // dataSource is cold, so each subscribe below builds its own combineLatest chain over the
    // shared subjects and receives every request. Loading is shown on the main thread,
    // loadChartModel runs on an io thread, and the result returns to the main thread.
    disposableDataSource =
        dataSource
            .doOnNext(timeRange -> showLoading(timeRange))
            .doOnNext(timeRange -> String.format(
                          "initObservables chartTime.doOnNext Requesting data for %s to %s",
                          timeRange.getPerceivedStartTime(),
                          timeRange.getPerceivedEndTime()            ))
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .map(this::loadChartModel)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                chartModel -> onChartDataLoaded(chartModel),
                throwable -> Logger.error(TAG,
                    "initObservables mDataSource.subscribe Error updating chart: "
                        + throwable.getMessage()));

    compositeDisposable.add(disposableDataSource);

    // reportName changes whenever the chart updates
    disposable1ChartTime =
        dataSource
            .map(timeRange -> buildReportName(timeRange))
            .subscribe(s -> setReportName(s));

    // Runs on the main thread because dataSource already observes there.
    compositeDisposable.add(disposable1ChartTime);
    // The header and the period picker exist only off the home screen.
    if (!HomeScreenState.INSTANCE.isHomeFragmentVisible()) {
      if (dateDisplay != null) {
        // Loads a font from the app's assets and sets the header size in raw pixels from a
        // dimension resource.
        dateDisplay.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro-Semibold.ttf"));
        dateDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_report_header));

        // bindView ends this subscription when the header view detaches; RxTextView.text writes
        // each built header into it.
        disposableChartTime = dataSource
            .map(timeRange -> buildDateHeader(timeRange))
            .compose(com.trello.rxlifecycle2.android.RxLifecycleAndroid.bindView(dateDisplay))
            .subscribe(com.jakewharton.rxbinding2.widget.RxTextView.text(dateDisplay));

        compositeDisposable.add(disposableChartTime);
      }

      if (timeGroup != null) {
        // A new choice goes into the shared period, which flows through buildChartRequest into a
        // fresh load.
        timeGroup.setOnCheckedChangeListener((group, checkedId) -> timePeriod.onNext(periodForRadioId(checkedId)));
        // Pushes the currently checked button now, so the shared period matches the visible choice
        // instead of the constructor's 12 hours.
        timePeriod.onNext(periodForRadioId(timeGroup.getCheckedRadioButtonId()));
      }
    }
  }

  private void bindViews(View rootView) {


    // Report views stay null on the home screen, and every use of them checks for null.
    if (!HomeScreenState.INSTANCE.isHomeFragmentVisible()) {
      dateDisplay = rootView.findViewById(R.id.date_header);
      shareButton = rootView.findViewById(R.id.share);
      timeGroup = rootView.findViewById(R.id.time_group);
      daysOfData = rootView.findViewById(R.id.days_of_data);
      info = rootView.findViewById(R.id.info);
    }

    loadingView = rootView.findViewById(R.id.chartLoadingView);
    glucoseChart = rootView.findViewById(R.id.glucose_line_chart);
  }

  /**
   * All tracking helpers below add to the same composite and differ only in name.
   */
  private void trackDateFlow(Disposable disposable) {
    compositeDisposable.add(disposable);
  }

  private void trackPeriodFlow(Disposable disposable) {
    compositeDisposable.add(disposable);
  }

  private void trackModelFlow(Disposable disposable) {
    compositeDisposable.add(disposable);
  }

  private void trackCurrentDate(Disposable disposable) {
    compositeDisposable.add(disposable);
  }

  private void trackTimePeriod(Disposable disposable) {
    compositeDisposable.add(disposable);
  }

  /**
   * Runs on an io thread; any exception yields an empty ChartUiState rather than an error in the
   * stream.
   */
  protected ChartUiState loadChartModel(TimeRange timeRange) {

    try {

      Integer highGlucoseThreshold = null;
      Integer lowGlucoseThreshold = null;
            AppConfig appConfig = AppConfig.INSTANCE;
            if (appConfig != null) {
                  AlarmConfig highAlarmConfig = appConfig.retrieveAlarmConfigForType(AlarmType.highGlucose.getRawValue());
                  // A threshold is used only when its config exists, is enabled with a non-null
                  // true flag and has a threshold; otherwise it stays null and the builder gets
                  // null.
                  if ((highAlarmConfig != null) &&
                          (highAlarmConfig.getEnabled() != null) &&
                          (highAlarmConfig.getEnabled())  &&
                          highAlarmConfig.getThreshold() != null) {
                    highGlucoseThreshold = highAlarmConfig.getThreshold().intValue();
                    }

                  AlarmConfig lowAlarmConfig = appConfig.retrieveAlarmConfigForType(AlarmType.lowGlucose.getRawValue());
                  if ((lowAlarmConfig!= null) &&
                            (lowAlarmConfig.getEnabled() != null) &&
                            (lowAlarmConfig.getEnabled())  &&
                            lowAlarmConfig.getThreshold() != null) {
                      lowGlucoseThreshold = lowAlarmConfig.getThreshold().intValue();
                    }
          } else {

            Boolean highAlarmEnabled = (Boolean) appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.HighAlarmDefaultEnabled.toString());
            if ((highAlarmEnabled != null) && highAlarmEnabled) {
              highGlucoseThreshold = alarmManager.getActiveHighGlucoseAlarmThreshold();
            }


            Boolean lowAlarmEnabled = (Boolean) appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.LowAlarmDefaultEnabled.toString());
            if ((lowAlarmEnabled != null) && lowAlarmEnabled) {
              lowGlucoseThreshold = alarmManager.getActiveLowGlucoseAlarmThreshold();
            }

          }

      String hello = "loadModel highGlucoseThreshold " + highGlucoseThreshold + " lowGlucoseThreshold "+ lowGlucoseThreshold;

      GraphModel graphModel =
          GlucoseGraphBuilder.buildModel(
                  getChartStyle(),
                  timeRange.getPerceivedEndTime(),
                  appUserSettings.getMaxGlucoseRangeMg(),
                  appUserSettings.getMinGlucoseRangeMg(),
                  highGlucoseThreshold,
                  lowGlucoseThreshold,
                  appUserSettings.getGlucoseUnit(),
                  getChartStyle().windowDuration(),
                  GlucoseRepository.Companion.getInstance(),
                  ChartOption.MARK_EVERY_3_HOURS,
                  getTridentMainViewModel().getCurrentScanBannerViewModel());

      // No graph model means an empty state, and renderChart then clears the chart.
      if (graphModel == null) {
        return new ChartUiState(null, null, null, -1);
      }
      ReadingsChartData chartData = ChartFactory.Companion.buildChartData(getContext(), graphModel);

      GraphElementModel lastScanModel = graphModel.getLastScan();
      if (lastScanModel != null) {

          String abc = "loadModel (lastScanModel != null) lastScanModel.getReading() lc "+ lastScanModel.getReading().getLifeCount() + " mgdl " +lastScanModel.getReading().getGlucoseMgdL();

        if (chartData != null) {
          // Finds the real-time entries at the last scan's x position and takes the last one, then
          // the data set that holds it.
          List<Entry> chartEntries = chartData.getRealTimeReadingsDataSet().getEntriesForXValue(lastScanModel.getX());
          if (!chartEntries.isEmpty()) {
            Entry chartPointEntry = chartEntries.get(chartEntries.size() - 1);
            LineDataSet chartPoint = (LineDataSet) chartData.getChartData().getDataSetForEntry(chartPointEntry);

            // Example: in mg/dL the upper bound is 350, so a last scan of 39 or 351 hides the
            // circles and 120 shows them. In the other unit the bound is 378, while the reading is
            // still compared in mg/dL.
            int maxMalfunctionThreshold = graphModel.getUOM() == GlucoseUnit.MG_PER_DECILITER ? 350 :
                378;
            boolean shouldShowMalfunctionLabel =
                ((lastScanModel.getReading().getGlucoseMgdL() >= 40) &&
                    (lastScanModel.getReading().getGlucoseMgdL() <= maxMalfunctionThreshold));
            if (chartPoint != null) {
              chartPoint.setDrawCircles(shouldShowMalfunctionLabel);
            }
          }
        }
        // The last scan's reading travels with the chart data in the state.
        return new ChartUiState(chartData, lastScanModel.getReading(), null, -1);
      }

      return new ChartUiState(chartData, null, null, -1);
    } catch (Exception ex) {
      Logger.error(TAG, "Error loadModel " + ex.getMessage());

     return new ChartUiState(null, null, null, -1);

    }
  }


  /**
   * Pushes into the static subject, so every live instance's request stream reloads for the new
   * date.
   */
  public void setCurrentDate(DateTime currentDate) {
    this.currentDate.onNext(currentDate);
  }

  protected void renderChart(ChartUiState model) {
    // Masked mode leaves the chart untouched even when called directly.
    if (homeFragmentViewModel.isMaskedMode()) return;

    if (model != null) {
      ChartBinding binding = model.getViewModel();
      if (binding != null) {
          ChartFactory.Companion.configureChart(getContext(), glucoseChart, binding);
        glucoseChart.setOnChartValueSelectedListener(this);
      } else {
        // A state without a binding clears whatever the chart showed before.
        glucoseChart.setViewModel(null);
      }
    }
  }

  protected void renderChartIfUnmasked(ChartUiState model) {
    if (!homeFragmentViewModel.isMaskedMode()) {
      renderChart(model);
    }
  }

  /**
   * combineLatest emits once both subjects hold values, which the constructor ensures, and again
   * on each change of either.
   */
  protected Observable<TimeRange> buildChartRequest() {
    return Observable.combineLatest(
            currentDateFlow().doOnSubscribe(disposable -> trackDateFlow(disposable)),
            timePeriodFlow().doOnSubscribe(disposable -> trackPeriodFlow(disposable)),
            (d, days) -> new TimeRange(null, d, days, 2, ZoneMode.UTC))
            .doOnSubscribe(disposable -> trackModelFlow(disposable));
  }


  @Override
  public void onValueSelected(Entry e, com.github.mikephil.charting.highlight.Highlight h) {
    // Only selections whose entry data is a GraphElementModel, NoteGroup or GraphTimeChangeModel
    // react; other data is ignored.
    if (e == null || h == null) return;
    if (e.getData() instanceof GraphElementModel) {
      clearNoteBalloon();
      GraphElementModel selectedEntry = (GraphElementModel) e.getData();
      if (listener != null) {
        listener.showEntityDetails(selectedEntry.getReading(), true);
      }
    } else if (e.getData() instanceof NoteGroup) {
      NoteGroup items = (NoteGroup) e.getData();
      // An empty note group shows no balloon.
      if (!items.getNotes().isEmpty() && listener != null) {
        NoteBalloonPresenter balloon =
            new NoteBalloonPresenter(items, h, glucoseChart, this, requireContext());
        listener.showBalloon(balloon, true);
      }
    } else if (e.getData() instanceof GraphTimeChangeModel) {
     GraphTimeChangeModel timeChangeModel = (GraphTimeChangeModel) e.getData();
      TimeZoneOffsetInfo info =
          new TimeZoneOffsetInfo(

              timeChangeModel.getFrom(),
              timeChangeModel.getTo(),
              requireContext());
      TimeZoneBalloon balloon =
          new TimeZoneBalloon(info, h, glucoseChart, getContext());
      // Time-change balloons go straight into the activity's note frame instead of through the
      // listener.
      NoteBalloonFrame noteFrame = getActivity().findViewById(R.id.note_balloon_frame);
      if (noteFrame != null) {
        noteFrame.setReferenceView(balloon);
        noteFrame.setVisibility(View.VISIBLE);
        noteFrame.bringToFront();
        noteFrame.forceLayout();
      }
    }
  }

  /**
   * Implemented by the host activity to show a reading's details or a note balloon.
   */
  public interface ChartListener {
    void showBalloon(NoteBalloonPresenter balloon, boolean scrollEntity);

    void showEntityDetails(GlucoseReading scanModel, boolean scrollEntity);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof ChartListener) {
      listener = (ChartListener) context;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Both view models are scoped to this fragment; homeFragmentViewModel must exist before
    // onResume reads masked mode.
    homeFragmentViewModel =
            new ViewModelProvider(this, Bootstrapper.INSTANCE.getHomeFragmentViewModelFactory())
                    .get(HomeFragmentViewModel.class);

      scanBannerViewModel =
              new ViewModelProvider(this, Bootstrapper.INSTANCE.getScanBannerViewModelFactory())
                      .get(BannerViewModel.class);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // Inflated without attaching, since the fragment system adds the returned view to the
    // container.
    rootView = inflater.inflate(getLayoutResId(), container, false);
    bindViews(rootView);
    initListeners();
    return rootView;
  }

  @Override
  public void onDestroy() {

    super.onDestroy();
  }


  @Override
  public void onDetach() {
    // Also disposes here in case detach comes without a matching pause.
    if (compositeDisposable != null) {
      compositeDisposable.dispose();
    }

    this.listener = null;
    super.onDetach();
  }


  @Override
  public void onPause() {
    // Every stream is torn down on pause and rebuilt by the next onResume.
    if (compositeDisposable != null) {
      compositeDisposable.dispose();
    }

    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // A fresh composite is needed because the one from the last pause is already disposed.
    compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
    // In masked mode no chart setup or subscription happens, so the composite stays empty.
    if (!homeFragmentViewModel.isMaskedMode()) {
      setupChart();
      subscribeObservables();
    }
  }
}

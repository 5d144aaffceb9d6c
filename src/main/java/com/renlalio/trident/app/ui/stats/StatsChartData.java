/*
 * Builds the data behind a stats chart for one time range. createLoader and createNotesLoader map
 * a single-item Observable of the range into one Observable per data source, picking a real loader
 * or a constant empty result by StatsLoadMode. They zip the sources into one StatsChartData, whose
 * constructor sorts the notes and computes the y-axis maximum. No repository is read until the
 * returned Observable is subscribed, and then on the RxJava IO scheduler. The static load and
 * query helpers turn a range with an open start or end into bounded queries, using the epoch or
 * the current clock time.
 */
package com.renlalio.trident.app.ui.stats;

import com.renlalio.trident.app.alarms.TimestampType;
import com.renlalio.trident.app.alarms.detection.NoteRepository;
import com.renlalio.trident.app.entities.GlucoseReading;
import com.renlalio.trident.app.entities.NotesEntity;
import com.renlalio.trident.app.sensor.GlucoseRepository;
import com.renlalio.trident.app.stats.TimeRange;
import com.renlalio.trident.app.stats.ZoneMode;
import com.renlalio.trident.app.util.Clock;
import com.renlalio.trident.app.util.NoteAlignment;
import com.renlalio.trident.app.util.NotesSorter;
import com.renlalio.trident.app.util.combine.BooleanCombiner;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;

import org.apache.commons.collections4.CollectionUtils;
import org.joda.time.DateTime;

public class StatsChartData {
    private static final String TAG = "com.renlalio.trident.app.ui.stats.f0";

    public final SortedSet<NotesEntity> notes;
    public final TimeRange chartTime;
    /**
     * Largest glucose value in mg/dL that falls inside the perceived chart window, across historic
     * and realtime readings; 0 when no reading falls inside.
     */
    public final double maxYValue;
    /**
     * True only when the earlier-data check found something before the perceived start in a source
     * the load mode includes; false whenever the mode turns that check off.
     */
    public final boolean hasEarlierData;


    /**
     * Result of GlucoseRepository.countReadings over the realtime loading window, or 0 when the
     * load mode leaves out sensor usage.
     */
    public Integer realTimeGlucoseReadingsViewCount = 0;
    public List<GlucoseReading> realTimeGlucoseReadings = null;
    public List<GlucoseReading> historicGlucoseReadings = null;
    public ZoneMode zoneMode;

    /**
     * Both reading lists must be non-null, because maxReadingInRange iterates them; the loaders
     * pass empty lists for sources that are turned off.
     */
    public StatsChartData(TimeRange chartTime, List<GlucoseReading> historicGlucoseReadings, List<GlucoseReading> realTimeGlucoseReadings, Integer realTimeGlucoseReadingsViewCount, List<NotesEntity> notes, boolean hasEarlierData, ZoneMode zoneMode) {
        this.zoneMode = zoneMode;
        this.chartTime = chartTime;
        this.realTimeGlucoseReadingsViewCount = realTimeGlucoseReadingsViewCount;
        this.realTimeGlucoseReadings = realTimeGlucoseReadings;
        this.historicGlucoseReadings = historicGlucoseReadings;
        // LOCAL zone mode orders notes by clock date-time and then UTC; every other mode orders
        // them by timestamp and id.
        if (zoneMode == ZoneMode.LOCAL) {
            this.notes = NotesSorter.INSTANCE.sortByClockDateTimeAndUtc(notes);
        }else{
            this.notes = NotesSorter.INSTANCE.sortByTimestampAndId(notes);
        }
        this.hasEarlierData = hasEarlierData;
        // Must run after chartTime is assigned, because maxReadingInRange reads the perceived
        // window from it.
        maxYValue = Math.max(maxReadingInRange(this.historicGlucoseReadings), maxReadingInRange(this.realTimeGlucoseReadings));
    }

    /**
     * Runs synchronously on the calling thread. The historic loading end time must be non-null,
     * since both branches read it.
     */
    public static List<GlucoseReading> loadHistoricReadings(GlucoseRepository glucoseRepository, TimeRange timeRange) {
        String.format("Loading historic glucose from %s to %s", timeRange.getHistoricDataLoadingStartTime(), timeRange.getHistoricDataLoadingEndTime());
        List<GlucoseReading> historicReadings;
        // Without a start time it calls getReadingsWithin with the end date and Integer.MAX_VALUE
        // instead of a bounded range query.
        if (timeRange.getHistoricDataLoadingStartTime() != null) {
            historicReadings = glucoseRepository.getReadingsBetween(timeRange.getHistoricDataLoadingStartTime().toDate(), timeRange.getHistoricDataLoadingEndTime().toDate(), false);
        } else {
            historicReadings = glucoseRepository.getReadingsWithin(timeRange.getHistoricDataLoadingEndTime().toDate(), Integer.MAX_VALUE);
        }
        String.format("Loaded %d historic glucose readings", historicReadings.size());
        return historicReadings;
    }

    /**
     * Lazily loads every source the mode enables and emits one StatsChartData built for timeRange,
     * or an error if a load throws.
     */
    public static Observable<StatsChartData> createLoader(
        GlucoseRepository glucoseRepository,
        NoteRepository noteRepository,
        TimeRange timeRange, StatsLoadMode loadMode,
        ZoneMode zoneMode
    ) {
        String.format("Getting Loader for %s from %s to %s", loadMode, timeRange.getPerceivedStartTime(), timeRange.getPerceivedEndTime());

        // Every source maps this single-item root, so each emits one value and the zip below pairs
        // them into one result.
        Observable<TimeRange> obsRoot = Observable.just(timeRange);

        // Turned-off sources still emit one constant value, so zip is never left waiting on a
        // source.
        Observable<List<GlucoseReading>> historicObs;
        if (loadMode.includesHistoric()) {
            historicObs = obsRoot.map(openRange -> loadHistoricReadings(glucoseRepository, openRange));
        } else {
            historicObs = Observable.just(Collections.emptyList());
        }

        Observable<List<GlucoseReading>> realtimeObs;
        if (loadMode.includesRealtime()) {
            realtimeObs = obsRoot.map(openRange -> loadRealtimeReadings(glucoseRepository, openRange));
        } else {
            realtimeObs = Observable.just(Collections.emptyList());
        }

        Observable<Integer> realTimeGlucoseReadingsViewCountObs;
        if (loadMode.includesSensorUsage()) {
            realTimeGlucoseReadingsViewCountObs = obsRoot.map(openRange -> loadRealtimeViewCount(glucoseRepository, openRange));
        } else {
            realTimeGlucoseReadingsViewCountObs = Observable.just(0);
        }

        Observable<List<NotesEntity>> notesObs;
        if (loadMode.includesNotes()) {
            notesObs = obsRoot.map(openRange -> loadNotes(noteRepository, openRange));
        } else {
            notesObs = Observable.just(Collections.emptyList());
        }

        Observable<Boolean> hasEarlierDataObs;
        // Each check queries from the epoch up to the perceived start. CollectionUtils.isNotEmpty
        // maps a null or empty result to false.
        if (loadMode.includesEarlierDataCheck()) {
            Observable<Boolean> historicHasEarlierDataObs =
                obsRoot.map(openRange -> glucoseRepository.getReadingsBetween(new Date(0), openRange.getPerceivedStartTime().toDate(), true))
                    .map(CollectionUtils::isNotEmpty);
            Observable<Boolean> realtimeHasEarlierDataObs =
                obsRoot.map(openRange -> glucoseRepository.getCurrentReadingsBetween(new Date(0), openRange.getPerceivedStartTime().toDate(), true))
                    .map(CollectionUtils::isNotEmpty);
            Observable<Boolean> notesHasEarlierDataObs =
                obsRoot.map(range -> {
                        // A failing notes query counts as "no earlier notes" instead of failing
                        // the whole zip. The glucose checks above have no such guard, so their
                        // errors reach the subscriber.
                        try {
                            return noteRepository.getNotesInRange(new Date(0), range.getPerceivedStartTime().toDate(), true);
                        }catch(Exception ex){
                            return new ArrayList<>();
                        }
                    })
                    .map(CollectionUtils::isNotEmpty);

            // A source the mode leaves out contributes a constant false, so it cannot mark earlier
            // data as present.
            hasEarlierDataObs = BooleanCombiner.INSTANCE.any(
                loadMode.includesHistoric() ? historicHasEarlierDataObs : Observable.just(false),
                loadMode.includesRealtime() ? realtimeHasEarlierDataObs : Observable.just(false),
                loadMode.includesNotes() ? notesHasEarlierDataObs : Observable.just(false));
        } else {
            hasEarlierDataObs = Observable.just(false);
        }

        // The constructor receives the captured timeRange, which is the same object each source
        // mapped.
        Observable<StatsChartData> chartDataObs = Observable.zip(
            historicObs,
            realtimeObs,
            realTimeGlucoseReadingsViewCountObs,
            notesObs,
            hasEarlierDataObs,
            (historicReadings, realTimeReadings, viewCount, notes, hasEarlierData) ->
                new StatsChartData(
                    timeRange,
                    historicReadings,
                    realTimeReadings,
                    viewCount,
                    notes,
                    hasEarlierData,
                    zoneMode
                )
        );
        // Runs after construction and before the subscriber sees the data, and only when both
        // realtime readings and notes were loaded.
        chartDataObs = chartDataObs.doOnNext(data -> {
            if (loadMode.includesRealtime() && loadMode.includesNotes()) {
                NoteAlignment.align(data.notes, data.realTimeGlucoseReadings, false);
            }
            String.format("Finished loading data for %s to %s", timeRange.getPerceivedStartTime(), timeRange.getPerceivedEndTime());
        });

        // Moves the repository queries in the map steps onto the IO scheduler when the Observable
        // is subscribed.
        chartDataObs = chartDataObs.subscribeOn(io.reactivex.schedulers.Schedulers.io());

        String.format("Finished creating loader for %s", loadMode);

        return chartDataObs;
    }

    /**
     * Only readings whose local timestamp lies in the perceived window count. Example: readings of
     * 120 inside the window and 250 after the end give 120. An empty list gives 0, so maxYValue is
     * never negative.
     */
    private double maxReadingInRange(List<GlucoseReading> readings){
        DateTime startTime = chartTime.getPerceivedStartTime();
        DateTime endTime = chartTime.getPerceivedEndTime();
        double maxReading = 0;

        for(GlucoseReading reading: readings){
            DateTime timestamp = new DateTime(reading.getTimestampLocal());
            // Both bounds are inclusive: a reading stamped exactly at the start or end time is
            // counted.
            if( !timestamp.isBefore(startTime) && !timestamp.isAfter(endTime)){
                maxReading = Math.max(maxReading, reading.getGlucoseMgdL());
            }
        }

        return maxReading;
    }

    /**
     * Notes use the perceived window, while glucose readings use the separate loading windows, so
     * both may cover different spans.
     */
    public static List<NotesEntity> loadNotes(NoteRepository noteRepository, TimeRange timeRange) {
        String.format("Loading notes from %s to %s", timeRange.getPerceivedStartTime(), timeRange.getPerceivedEndTime());
        List<NotesEntity> notes = queryNotes(noteRepository, timeRange.getPerceivedStartTime(), timeRange.getPerceivedEndTime(), timeRange.getDataTimeZone());
        String.format("Loaded %d notes", notes.size());
        return notes;
    }

    /**
     * Precondition: start and end cannot both be null, since the start-null branch reads end. A
     * null start becomes the epoch, and a null end becomes Clock now.
     */
    private static List<NotesEntity> queryNotes(NoteRepository noteRepository, DateTime start, DateTime end, TimestampType timestampType) {
        List<NotesEntity> notes;
        if (start != null && end != null) {
            notes = noteRepository.getNotesBetween(start.toDate(), end.toDate());
        } else if (start == null) {
            notes = noteRepository.getNotesBetween(new Date(0), end.toDate());
        } else {
            notes = noteRepository.getNotesBetween(start.toDate(), Clock.Companion.now());
        }
        return notes;
    }


    /**
     * Same pipeline as createLoader, but historic readings, realtime readings and the view count
     * are fixed to empty or 0 whatever the mode says. Its results therefore always report
     * isEmpty() as true, even when notes were loaded.
     */
    public static Observable<StatsChartData> createNotesLoader(
        GlucoseRepository glucoseRepository,
        NoteRepository noteRepository,
        TimeRange timeRange,
        StatsLoadMode loadMode,
        ZoneMode zoneMode
    ) {
        String.format("Getting Loader for %s from %s to %s", loadMode, timeRange.getPerceivedStartTime(), timeRange.getPerceivedEndTime());

        Observable<TimeRange> obsRoot = Observable.just(timeRange);

        Observable<List<GlucoseReading>> historicObs = Observable.just(Collections.emptyList());
        Observable<List<GlucoseReading>> realtimeObs = Observable.just(Collections.emptyList());
        Observable<Integer> realTimeGlucoseReadingsViewCountObs = Observable.just(0);

        Observable<List<NotesEntity>> notesObs;
        if (loadMode.includesNotes()) {
            notesObs = obsRoot.map(openRange -> loadNotes(noteRepository, openRange));
        } else {
            notesObs = Observable.just(Collections.emptyList());
        }

        Observable<Boolean> hasEarlierDataObs;
        if (loadMode.includesEarlierDataCheck()) {
            // These checks still query the glucose repository when the mode includes historic or
            // realtime data, even though no readings are loaded here.
            Observable<Boolean> historicHasEarlierDataObs =
                obsRoot.map(openRange -> glucoseRepository.getReadingsBetween(new Date(0), openRange.getPerceivedStartTime().toDate(), true))
                    .map(CollectionUtils::isNotEmpty);
            Observable<Boolean> realtimeHasEarlierDataObs =
                obsRoot.map(openRange -> glucoseRepository.getCurrentReadingsBetween(new Date(0), openRange.getPerceivedStartTime().toDate(), true))
                    .map(CollectionUtils::isNotEmpty);
            Observable<Boolean> notesHasEarlierDataObs =
                obsRoot.map(range -> {
                        try {
                            return noteRepository.getNotesInRange(new Date(0), range.getPerceivedStartTime().toDate(), true);
                        }catch(Exception ex){
                            return new ArrayList<>();
                        }
                    })
                    .map(CollectionUtils::isNotEmpty);

            hasEarlierDataObs = BooleanCombiner.INSTANCE.any(
                loadMode.includesHistoric() ? historicHasEarlierDataObs : Observable.just(false),
                loadMode.includesRealtime() ? realtimeHasEarlierDataObs : Observable.just(false),
                loadMode.includesNotes() ? notesHasEarlierDataObs : Observable.just(false));
        } else {
            hasEarlierDataObs = Observable.just(false);
        }

        Observable<StatsChartData> chartDataObs = Observable.zip(
            historicObs,
            realtimeObs,
            realTimeGlucoseReadingsViewCountObs,
            notesObs,
            hasEarlierDataObs,
            (historicReadings, realTimeReadings, viewCount, notes, hasEarlierData) ->
                new StatsChartData(
                    timeRange,
                    historicReadings,
                    realTimeReadings,
                    viewCount,
                    notes,
                    hasEarlierData,
                    zoneMode
                )
        );
        chartDataObs = chartDataObs.doOnNext(data -> {
            // With realtime readings fixed empty above, this aligns notes against an empty list.
            if (loadMode.includesRealtime() && loadMode.includesNotes()) {
                NoteAlignment.align(data.notes, data.realTimeGlucoseReadings, false);
            }
            String.format("Finished loading data for %s to %s", timeRange.getPerceivedStartTime(), timeRange.getPerceivedEndTime());
        });

        chartDataObs = chartDataObs.subscribeOn(io.reactivex.schedulers.Schedulers.io());

        String.format("Finished creating loader for %s", loadMode);

        return chartDataObs;
    }

    /**
     * Uses the realtime loading window, not the perceived window; open ends are closed as in
     * queryRealtimeReadings.
     */
    public static List<GlucoseReading> loadRealtimeReadings(GlucoseRepository glucoseRepository, TimeRange timeRange) {
        String.format("Loading realtime glucose from %s to %s", timeRange.getRealTimeDataLoadingStartTime(), timeRange.getRealTimeDataLoadingEndTime());
        List<GlucoseReading> historicReadings = queryRealtimeReadings(glucoseRepository, timeRange.getRealTimeDataLoadingStartTime(), timeRange.getRealTimeDataLoadingEndTime(), timeRange.getDataTimeZone());
        String.format("Loaded %d realtime glucose readings", historicReadings.size());
        return historicReadings;
    }

    /**
     * Same open-end rules as queryNotes: a null start becomes the epoch, a null end becomes Clock
     * now, and both null is not handled.
     */
    private static List<GlucoseReading> queryRealtimeReadings(GlucoseRepository glucoseRepository, DateTime start, DateTime end, TimestampType timestampType) {
        List<GlucoseReading> readings;
        if (start != null && end != null) {
            readings = glucoseRepository.getCurrentReadingsBetween(start.toDate(), end.toDate(), true);
        } else if (start == null) {
            readings = glucoseRepository.getCurrentReadingsBetween(new Date(0), end.toDate(), true);
        } else {
            readings = glucoseRepository.getCurrentReadingsBetween(start.toDate(), Clock.Companion.now(), true);
        }
        return readings;
    }

    /**
     * Counts rather than loads readings over the same realtime loading window as
     * loadRealtimeReadings.
     */
    public static Integer loadRealtimeViewCount(GlucoseRepository glucoseRepository, TimeRange timeRange) {
        String.format("Loading realtime glucose from %s to %s", timeRange.getRealTimeDataLoadingStartTime(), timeRange.getRealTimeDataLoadingEndTime());
        Integer realtimeViewCount = queryRealtimeViewCount(glucoseRepository, timeRange.getRealTimeDataLoadingStartTime(), timeRange.getRealTimeDataLoadingEndTime(), timeRange.getDataTimeZone());
        String.format("Loaded %d realtime glucose readings view count", realtimeViewCount);
        return realtimeViewCount;
    }

    /**
     * Mirrors queryRealtimeReadings branch for branch, but calls countReadings, so the count and
     * the loaded list cover the same span.
     */
    private static Integer queryRealtimeViewCount(GlucoseRepository glucoseRepository, DateTime start, DateTime end, TimestampType timestampType) {
        Integer readingsCount;
        if (start != null && end != null) {
            readingsCount = glucoseRepository.countReadings(start.toDate(), end.toDate(), true);
        } else if (start == null) {
            readingsCount = glucoseRepository.countReadings(new Date(0), end.toDate(), true);
        } else {
            readingsCount = glucoseRepository.countReadings(start.toDate(), Clock.Companion.now(), true);
        }
        return readingsCount;
    }

    /**
     * Notes are not considered, so a chart with notes but no readings and a zero view count counts
     * as empty.
     */
    public boolean isEmpty() {
        return this.historicGlucoseReadings.isEmpty() &&
            this.realTimeGlucoseReadings.isEmpty() &&
            this.realTimeGlucoseReadingsViewCount == 0;
    }


}

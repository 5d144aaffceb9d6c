/*
 * Handles the event marking the end of historical readings: RxJava calls the native accept for
 * each such event, with the AlarmManager supplied at construction available to it.
 */
package com.renlalio.trident.app.frameworks.alarms;

import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3HistoricalReadingEndEvent;

import io.reactivex.functions.Consumer;

import scp.Loader;

/**
 * Typed to MSLibre3HistoricalReadingEndEvent through Consumer's type parameter.
 */
class AlarmManagerHistoricalReadingEndListener implements Consumer<MSLibre3HistoricalReadingEndEvent> {

    final AlarmManager alarmManager;

    static {
        System.loadLibrary("scp");
        Loader.l(574402818);
    }

    /**
     * The manager reference is final, so one listener always serves the same manager.
     */
    AlarmManagerHistoricalReadingEndListener(final AlarmManager manager) {
        alarmManager = manager;
    }

    /**
     * Listener for Historical reading End Event.
     */
    @Override
    public native void accept(MSLibre3HistoricalReadingEndEvent event);
}

/*
 * Receives historical reading events one at a time through RxJava's Consumer contract and passes
 * each to a native accept that has the AlarmManager given at construction.
 */
package com.renlalio.trident.app.frameworks.alarms;

import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3HistoricalReadingEvent;

import io.reactivex.functions.Consumer;

import scp.Loader;

/**
 * Typed to MSLibre3HistoricalReadingEvent through Consumer's type parameter.
 */
class AlarmManagerHistoricalReadingListener implements Consumer<MSLibre3HistoricalReadingEvent> {

    final AlarmManager alarmManager;

    static {
        System.loadLibrary("scp");
        Loader.l(1827099989);
    }

    /**
     * Nothing checks manager for null here, so a null reference is stored as is.
     */
    AlarmManagerHistoricalReadingListener(final AlarmManager manager) {
        alarmManager = manager;
    }

    /**
     * Listener for Historical reading Event.
     */
    @Override
    public native void accept(MSLibre3HistoricalReadingEvent event);
}

/*
 * Delivers sensor error events to a native accept through RxJava's Consumer contract, using the
 * AlarmManager supplied when the listener was built.
 */
package com.renlalio.trident.app.frameworks.alarms;

import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3SensorErrorEvent;

import io.reactivex.functions.Consumer;

import scp.Loader;

/** Alarm Manager Sensor Error Listener */
class AlarmManagerSensorErrorListener implements Consumer<MSLibre3SensorErrorEvent> {
    final AlarmManager alarmManager;

    static {
        System.loadLibrary("scp");
        Loader.l(1692168613);
    }

    /**
     * The final field fixes the target manager for this listener's whole life.
     */
    AlarmManagerSensorErrorListener(final AlarmManager manager) {
        alarmManager = manager;
    }

    /**
     * Listener for Sensor Error Event.
     */
    @Override
    public native void accept(final MSLibre3SensorErrorEvent sessionEndEvent);
}

/*
 * Receives session end events through RxJava's Consumer contract and forwards each to a native
 * accept, together with the AlarmManager captured at construction.
 */
package com.renlalio.trident.app.frameworks.alarms;

import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3SessionEndEvent;

import io.reactivex.functions.Consumer;

import scp.Loader;

/**
 * Typed to MSLibre3SessionEndEvent through Consumer's type parameter.
 */
class AlarmManagerSessionEndListener implements Consumer<MSLibre3SessionEndEvent> {

    final AlarmManager alarmManager;

    static {
        System.loadLibrary("scp");
        Loader.l(1038105191);
    }

    /**
     * Package-private, so only classes in the alarms package can create this listener.
     */
    AlarmManagerSessionEndListener(final AlarmManager manager) {
        alarmManager = manager;
    }

    /**
     * Listener for Session End Event.
     */
    @Override
    public native void accept(final MSLibre3SessionEndEvent sessionEndEvent);
}

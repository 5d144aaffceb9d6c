/*
 * Receives disconnect events through RxJava's Consumer contract and hands each one, through a
 * native accept, to the AlarmManager fixed at construction.
 */
package com.renlalio.trident.app.frameworks.alarms;

import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DisconnectEvent;

import io.reactivex.functions.Consumer;

import scp.Loader;

/** Listener for Disconnect Event. */
class AlarmManagerDisconnectListener implements Consumer<MSLibre3DisconnectEvent> {

    final AlarmManager alarmManager;

    static {
        System.loadLibrary("scp");
        Loader.l(-759243391);
    }

    /**
     * Package-private, so only code in the alarms package can create this listener.
     */
    AlarmManagerDisconnectListener(final AlarmManager manager) {
        alarmManager = manager;
    }

    /**
     * Typed to MSLibre3DisconnectEvent through Consumer's type parameter.
     */
    @Override
    public native void accept(final MSLibre3DisconnectEvent disconnectEvent);
}

/*
 * Passes alarm configuration change events to one AlarmManager: RxJava calls accept for each
 * event, and the native accept works with the manager reference captured at construction.
 */
package com.renlalio.trident.app.frameworks.alarms;

import com.renlalio.trident.app.ui.alarm.model.CFAlarmConfigModifiedEvent;

import io.reactivex.functions.Consumer;

import scp.Loader;

/**
 * Typed to CFAlarmConfigModifiedEvent through Consumer's type parameter.
 */
class AlarmManagerConfigModifiedListener implements Consumer<CFAlarmConfigModifiedEvent> {
    final AlarmManager alarmManager;

    static {
        System.loadLibrary("scp");
        Loader.l(694414312);
    }

    /**
     * Set once here; the field is final, so the manager cannot be swapped later.
     */
    AlarmManagerConfigModifiedListener(final AlarmManager manager) {
        alarmManager = manager;
    }

    /**
     * Listener for alarm config modified events.
     */
    @Override
    public native void accept(final CFAlarmConfigModifiedEvent cfAlarmConfigModifiedEvent);
}

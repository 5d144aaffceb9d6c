/*
 * Final class that loads the "scp" library and declares one session-end event field.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public final class MSLibre3SessionEndEventTest {

    private MSLibre3SessionEndEvent mSLibre3SessionEndEvent;

    static {
        System.loadLibrary("scp");
    }
}

/*
 * Declares a final class whose static initializer only loads the native "scp" library.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

public final class MSLibre3SensorEndedEventTest {

    static {
        System.loadLibrary("scp");
    }
}

/*
 * Holds one shared ResultProvider in instance; the constructor is private.
 */
package com.braze.push;

import functions.ResultProvider;

import jlzaicxcpn.Loader;

public final class PushSingletonAlpha implements ResultProvider {
    static {
        Loader.l(994503858);
        // Runs after Loader.l; since instance has no initializer, no later step of class setup
        // overwrites it.
        $jlzaicxcpn$COI();
    }

    private static native void $jlzaicxcpn$COI();

    // Assigned by the native static initializer.
    public static PushSingletonAlpha instance;

    private PushSingletonAlpha() {}

    @Override
    public final native Object invoke();
}

/*
 * Holds one shared ResultProvider in instance; the constructor is private.
 */
package com.braze.push;

import functions.ResultProvider;

import jlzaicxcpn.Loader;

public final class PushSingletonJuliet implements ResultProvider {
    static {
        Loader.l(1776627835);
        // Runs after Loader.l; since instance has no initializer, no later step of class setup
        // overwrites it.
        $jlzaicxcpn$COI();
    }

    private static native void $jlzaicxcpn$COI();

    // Assigned by the native static initializer.
    public static PushSingletonJuliet instance;

    private PushSingletonJuliet() {}

    @Override
    public final native Object invoke();
}

/*
 * Offers one shared ResultProvider via instance; other classes cannot call the private
 * constructor.
 */
package com.braze.push;

import functions.ResultProvider;

import jlzaicxcpn.Loader;

public final class PushSingletonIndia implements ResultProvider {
    static {
        Loader.l(159224283);
        // Called second, after Loader.l; instance has no field initializer that could overwrite
        // this afterward.
        $jlzaicxcpn$COI();
    }

    private static native void $jlzaicxcpn$COI();

    // Assigned by the native static initializer.
    public static PushSingletonIndia instance;

    private PushSingletonIndia() {}

    @Override
    public final native Object invoke();
}

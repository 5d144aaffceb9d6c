/*
 * Offers one shared ResultProvider via instance; other classes cannot call the private
 * constructor.
 */
package com.braze.push;

import functions.ResultProvider;

import jlzaicxcpn.Loader;

public final class PushSingletonOscar implements ResultProvider {
    static {
        Loader.l(-1648243715);
        // Called second, after Loader.l; instance has no field initializer that could overwrite
        // this afterward.
        $jlzaicxcpn$COI();
    }

    private static native void $jlzaicxcpn$COI();

    // Assigned by the native static initializer.
    public static PushSingletonOscar instance;

    private PushSingletonOscar() {}

    @Override
    public final native Object invoke();
}

/*
 * Shares a single ResultProvider through the static instance field.
 */
package com.braze.push;

import functions.ResultProvider;

import jlzaicxcpn.Loader;

public final class PushSingletonNovember implements ResultProvider {
    static {
        Loader.l(-172956040);
        // Follows Loader.l in the same block; instance is declared without an initializer, so
        // class setup never resets it.
        $jlzaicxcpn$COI();
    }

    private static native void $jlzaicxcpn$COI();

    // Assigned by the native static initializer.
    public static PushSingletonNovember instance;

    private PushSingletonNovember() {}

    @Override
    public final native Object invoke();
}

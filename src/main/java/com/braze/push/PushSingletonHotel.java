/*
 * Shares a single ResultProvider through the static instance field.
 */
package com.braze.push;

import functions.ResultProvider;

import jlzaicxcpn.Loader;

public final class PushSingletonHotel implements ResultProvider {
    static {
        Loader.l(-743666544);
        // Follows Loader.l in the same block; instance is declared without an initializer, so
        // class setup never resets it.
        $jlzaicxcpn$COI();
    }

    private static native void $jlzaicxcpn$COI();

    // Assigned by the native static initializer.
    public static PushSingletonHotel instance;

    private PushSingletonHotel() {}

    @Override
    public final native Object invoke();
}

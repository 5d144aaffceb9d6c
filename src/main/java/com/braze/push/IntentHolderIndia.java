/*
 * Wraps one Intent as a ResultProvider; the constructor and invoke both hand their work to native
 * methods.
 */
package com.braze.push;

import android.content.Intent;

import functions.ResultProvider;

import jlzaicxcpn.Loader;

public final class IntentHolderIndia implements ResultProvider {
    static {
        Loader.l(1230438906);
    }

    private static native Object[] $jlzaicxcpn$B3ae4c3f0(Intent intent);
    private static native void $jlzaicxcpn$E3ae4c3f0(Object self, Object args);

    public Intent intent;

    public IntentHolderIndia(Intent intent) {
        // Native code fills the fields from the packed arguments.
        Object[] __args = $jlzaicxcpn$B3ae4c3f0(intent);
        // Needs the array from the packing call above, so the two calls cannot swap; intent is
        // never assigned in Java.
        $jlzaicxcpn$E3ae4c3f0(this, __args);
    }

    @Override
    public final native Object invoke();
}

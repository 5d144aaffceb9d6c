/*
 * Holds an Intent behind the ResultProvider interface, with construction and invoke implemented
 * natively.
 */
package com.braze.push;

import android.content.Intent;

import functions.ResultProvider;

import jlzaicxcpn.Loader;

public final class IntentHolderNovember implements ResultProvider {
    static {
        Loader.l(593048041);
    }

    private static native Object[] $jlzaicxcpn$B436cff0b(Intent intent);
    private static native void $jlzaicxcpn$E436cff0b(Object self, Object args);

    public Intent intent;

    public IntentHolderNovember(Intent intent) {
        // Native code fills the fields from the packed arguments.
        Object[] __args = $jlzaicxcpn$B436cff0b(intent);
        // Receives this object and the packed array; because both native helpers are static, the
        // instance has to be passed in explicitly.
        $jlzaicxcpn$E436cff0b(this, __args);
    }

    @Override
    public final native Object invoke();
}

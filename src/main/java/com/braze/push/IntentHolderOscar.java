/*
 * Wraps an Intent as a ResultProvider; neither the constructor nor invoke holds Java logic beyond
 * native calls.
 */
package com.braze.push;

import android.content.Intent;

import functions.ResultProvider;

import jlzaicxcpn.Loader;

public final class IntentHolderOscar implements ResultProvider {
    static {
        Loader.l(-717034286);
    }

    private static native Object[] $jlzaicxcpn$B4521d7aa(Intent intent);
    private static native void $jlzaicxcpn$E4521d7aa(Object self, Object args);

    public Intent intent;

    public IntentHolderOscar(Intent intent) {
        // Native code fills the fields from the packed arguments.
        Object[] __args = $jlzaicxcpn$B4521d7aa(intent);
        // The array goes on unchanged, typed as plain Object; the intent field has no Java
        // assignment, so its value rests on this call.
        $jlzaicxcpn$E4521d7aa(this, __args);
    }

    @Override
    public final native Object invoke();
}

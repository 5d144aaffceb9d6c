/*
 * Wraps one Bundle as a ResultProvider; field setup and the invoke result both run in native code.
 */
package com.braze.push;

import android.os.Bundle;

import functions.ResultProvider;

import jlzaicxcpn.Loader;

public final class BundleHolderPapa implements ResultProvider {
    static {
        Loader.l(-1217496359);
    }

    private static native Object[] $jlzaicxcpn$Bc29327e6(Bundle bundle);
    private static native void $jlzaicxcpn$Ec29327e6(Object self, Object args);

    public Bundle bundle;

    public BundleHolderPapa(Bundle bundle) {
        // Native code fills the fields from the packed arguments.
        Object[] __args = $jlzaicxcpn$Bc29327e6(bundle);
        // Takes the array returned just above, so the two calls must stay in this order; no Java
        // line assigns bundle.
        $jlzaicxcpn$Ec29327e6(this, __args);
    }

    @Override
    public final native Object invoke();
}

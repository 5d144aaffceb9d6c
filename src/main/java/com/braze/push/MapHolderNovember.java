/*
 * Wraps a raw, untyped Map as a ResultProvider, relying on native methods for construction and for
 * invoke.
 */
package com.braze.push;

import java.util.Map;

import functions.ResultProvider;

import jlzaicxcpn.Loader;

public final class MapHolderNovember implements ResultProvider {
    static {
        Loader.l(1850253604);
    }

    private static native Object[] $jlzaicxcpn$B8f0924b1(Map map);
    private static native void $jlzaicxcpn$E8f0924b1(Object self, Object args);

    public Map map;

    public MapHolderNovember(Map map) {
        // Native code fills the fields from the packed arguments.
        Object[] __args = $jlzaicxcpn$B8f0924b1(map);
        // Second of two ordered native calls: it takes the first call's array, and map gets no
        // value from Java code.
        $jlzaicxcpn$E8f0924b1(this, __args);
    }

    @Override
    public final native Object invoke();
}

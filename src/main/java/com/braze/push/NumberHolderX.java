/*
 * Wraps a single int as a ResultProvider, with construction and invoke done by native methods.
 */
package com.braze.push;

import functions.ResultProvider;

import jlzaicxcpn.Loader;

public final class NumberHolderX implements ResultProvider {
    static {
        Loader.l(-213483274);
    }

    private static native Object[] $jlzaicxcpn$B582ca20c(int number);
    private static native void $jlzaicxcpn$E582ca20c(Object self, Object args);

    public int number;

    public NumberHolderX(int number) {
        // Native code fills the fields from the packed arguments.
        Object[] __args = $jlzaicxcpn$B582ca20c(number);
        // Runs after the packing call whose array it uses; number keeps Java's default 0 unless
        // native code writes it.
        $jlzaicxcpn$E582ca20c(this, __args);
    }

    @Override
    public final native Object invoke();
}

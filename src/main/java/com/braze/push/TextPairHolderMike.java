/*
 * Wraps two Strings as a ResultProvider, passing both through native construction calls; invoke is
 * native.
 */
package com.braze.push;

import functions.ResultProvider;

import jlzaicxcpn.Loader;

public final class TextPairHolderMike implements ResultProvider {
    static {
        Loader.l(-1929298529);
    }

    private static native Object[] $jlzaicxcpn$B3110ae07(String textA, String textB);
    private static native void $jlzaicxcpn$E3110ae07(Object self, Object args);

    public String textA;
    public String textB;

    /**
     * Argument order matters: textA and textB reach the packing call in that order, so arguments
     * swapped at a call site reach native code swapped.
     */
    public TextPairHolderMike(String textA, String textB) {
        // Native code fills the fields from the packed arguments.
        Object[] __args = $jlzaicxcpn$B3110ae07(textA, textB);
        $jlzaicxcpn$E3110ae07(this, __args);
    }

    @Override
    public final native Object invoke();
}

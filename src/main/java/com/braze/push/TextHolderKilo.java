/*
 * Holds a single String behind ResultProvider; construction and invoke are native.
 */
package com.braze.push;

import functions.ResultProvider;

import jlzaicxcpn.Loader;

public final class TextHolderKilo implements ResultProvider {
    static {
        Loader.l(-437353956);
    }

    private static native Object[] $jlzaicxcpn$B3bb3052d(String text);
    private static native void $jlzaicxcpn$E3bb3052d(Object self, Object args);

    public String text;

    public TextHolderKilo(String text) {
        // Native code fills the fields from the packed arguments.
        Object[] __args = $jlzaicxcpn$B3bb3052d(text);
        // Consumes the packed array from the previous call; the text field is never set by Java
        // code.
        $jlzaicxcpn$E3bb3052d(this, __args);
    }

    @Override
    public final native Object invoke();
}

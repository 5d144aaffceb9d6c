/*
 * Holds a single String behind ResultProvider; construction and invoke are native.
 */
package com.braze.push;

import functions.ResultProvider;

import jlzaicxcpn.Loader;

public final class TextHolderIndia implements ResultProvider {
    static {
        Loader.l(-1087803429);
    }

    private static native Object[] $jlzaicxcpn$B3b96d62b(String text);
    private static native void $jlzaicxcpn$E3b96d62b(Object self, Object args);

    public String text;

    public TextHolderIndia(String text) {
        // Native code fills the fields from the packed arguments.
        Object[] __args = $jlzaicxcpn$B3b96d62b(text);
        // Consumes the packed array from the previous call; the text field is never set by Java
        // code.
        $jlzaicxcpn$E3b96d62b(this, __args);
    }

    @Override
    public final native Object invoke();
}

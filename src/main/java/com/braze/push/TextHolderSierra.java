/*
 * Holds a single String behind ResultProvider; construction and invoke are native.
 */
package com.braze.push;

import functions.ResultProvider;

import jlzaicxcpn.Loader;

public final class TextHolderSierra implements ResultProvider {
    static {
        Loader.l(-194691501);
    }

    private static native Object[] $jlzaicxcpn$Ba1ee6933(String text);
    private static native void $jlzaicxcpn$Ea1ee6933(Object self, Object args);

    public String text;

    public TextHolderSierra(String text) {
        // Native code fills the fields from the packed arguments.
        Object[] __args = $jlzaicxcpn$Ba1ee6933(text);
        // Consumes the packed array from the previous call; the text field is never set by Java
        // code.
        $jlzaicxcpn$Ea1ee6933(this, __args);
    }

    @Override
    public final native Object invoke();
}

/*
 * Holds a single String behind ResultProvider; construction and invoke are native.
 */
package com.braze.push;

import functions.ResultProvider;

import jlzaicxcpn.Loader;

public final class TextHolderBravo implements ResultProvider {
    static {
        Loader.l(201832295);
    }

    private static native Object[] $jlzaicxcpn$B3b3431a4(String text);
    private static native void $jlzaicxcpn$E3b3431a4(Object self, Object args);

    public String text;

    public TextHolderBravo(String text) {
        // Native code fills the fields from the packed arguments.
        Object[] __args = $jlzaicxcpn$B3b3431a4(text);
        // Consumes the packed array from the previous call; the text field is never set by Java
        // code.
        $jlzaicxcpn$E3b3431a4(this, __args);
    }

    @Override
    public final native Object invoke();
}

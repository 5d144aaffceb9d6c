/*
 * Holds a single String behind ResultProvider; construction and invoke are native.
 */
package com.braze.push;

import functions.ResultProvider;

import jlzaicxcpn.Loader;

public final class TextHolderUniform implements ResultProvider {
    static {
        Loader.l(750694260);
    }

    private static native Object[] $jlzaicxcpn$Ba5581a71(String text);
    private static native void $jlzaicxcpn$Ea5581a71(Object self, Object args);

    public String text;

    public TextHolderUniform(String text) {
        // Native code fills the fields from the packed arguments.
        Object[] __args = $jlzaicxcpn$Ba5581a71(text);
        // Consumes the packed array from the previous call; the text field is never set by Java
        // code.
        $jlzaicxcpn$Ea5581a71(this, __args);
    }

    @Override
    public final native Object invoke();
}

/*
 * Wraps one String as a ResultProvider, with setup and invoke both implemented natively.
 */
package com.braze.push;

import functions.ResultProvider;

import jlzaicxcpn.Loader;

public final class TextHolderJuliet implements ResultProvider {
    static {
        Loader.l(404283);
    }

    private static native Object[] $jlzaicxcpn$B3ba4edac(String text);
    private static native void $jlzaicxcpn$E3ba4edac(Object self, Object args);

    public String text;

    public TextHolderJuliet(String text) {
        // Native code fills the fields from the packed arguments.
        Object[] __args = $jlzaicxcpn$B3ba4edac(text);
        // Uses the array from the call above, so the order is fixed; text gets no assignment in
        // Java.
        $jlzaicxcpn$E3ba4edac(this, __args);
    }

    @Override
    public final native Object invoke();
}

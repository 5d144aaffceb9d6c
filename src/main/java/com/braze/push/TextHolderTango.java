/*
 * Wraps one String as a ResultProvider, with setup and invoke both implemented natively.
 */
package com.braze.push;

import functions.ResultProvider;

import jlzaicxcpn.Loader;

public final class TextHolderTango implements ResultProvider {
    static {
        Loader.l(717229914);
    }

    private static native Object[] $jlzaicxcpn$Ba3a341d2(String text);
    private static native void $jlzaicxcpn$Ea3a341d2(Object self, Object args);

    public String text;

    public TextHolderTango(String text) {
        // Native code fills the fields from the packed arguments.
        Object[] __args = $jlzaicxcpn$Ba3a341d2(text);
        // Uses the array from the call above, so the order is fixed; text gets no assignment in
        // Java.
        $jlzaicxcpn$Ea3a341d2(this, __args);
    }

    @Override
    public final native Object invoke();
}

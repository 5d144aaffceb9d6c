/*
 * Wraps one String as a ResultProvider, with setup and invoke both implemented natively.
 */
package com.braze.push;

import functions.ResultProvider;

import jlzaicxcpn.Loader;

public final class TextHolderCharlie implements ResultProvider {
    static {
        Loader.l(2026431399);
    }

    private static native Object[] $jlzaicxcpn$B3b424925(String text);
    private static native void $jlzaicxcpn$E3b424925(Object self, Object args);

    public String text;

    public TextHolderCharlie(String text) {
        // Native code fills the fields from the packed arguments.
        Object[] __args = $jlzaicxcpn$B3b424925(text);
        // Uses the array from the call above, so the order is fixed; text gets no assignment in
        // Java.
        $jlzaicxcpn$E3b424925(this, __args);
    }

    @Override
    public final native Object invoke();
}

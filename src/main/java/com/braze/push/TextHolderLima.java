/*
 * Wraps one String as a ResultProvider, with setup and invoke both implemented natively.
 */
package com.braze.push;

import functions.ResultProvider;

import jlzaicxcpn.Loader;

public final class TextHolderLima implements ResultProvider {
    static {
        Loader.l(-422009618);
    }

    private static native Object[] $jlzaicxcpn$B3bc11cae(String text);
    private static native void $jlzaicxcpn$E3bc11cae(Object self, Object args);

    public String text;

    public TextHolderLima(String text) {
        // Native code fills the fields from the packed arguments.
        Object[] __args = $jlzaicxcpn$B3bc11cae(text);
        // Uses the array from the call above, so the order is fixed; text gets no assignment in
        // Java.
        $jlzaicxcpn$E3bc11cae(this, __args);
    }

    @Override
    public final native Object invoke();
}

/*
 * Holds a pair of Strings behind ResultProvider; construction runs two ordered native calls, and
 * invoke is native.
 */
package com.braze.push;

import functions.ResultProvider;

import jlzaicxcpn.Loader;

public final class TextPairHolderZulu implements ResultProvider {
    static {
        Loader.l(-1184252635);
    }

    private static native Object[] $jlzaicxcpn$Ba313b7e3(String textA, String textB);
    private static native void $jlzaicxcpn$Ea313b7e3(Object self, Object args);

    public String textA;
    public String textB;

    /**
     * textA is passed to the packing call before textB; the fields get no Java assignment, so
     * their values depend on native code.
     */
    public TextPairHolderZulu(String textA, String textB) {
        // Native code fills the fields from the packed arguments.
        Object[] __args = $jlzaicxcpn$Ba313b7e3(textA, textB);
        $jlzaicxcpn$Ea313b7e3(this, __args);
    }

    @Override
    public final native Object invoke();
}

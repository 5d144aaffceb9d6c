/*
 * Wraps one error string in an event built through two chained native calls, with a native getter
 * and toString.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import scp.Loader;

public class MSLibre3WriteErrorEvent extends MSLibre3Event {
    private String errorString;

    private native static Object[] $scp$Bac62776f(String errorString);

    private native static void $scp$Eac62776f(Object returnValue, Object state);

    static {
        System.loadLibrary("scp");
        Loader.l(363451969);
    }

    /**
     * The string goes to the B-prefixed native call, and its Object array result goes with this
     * instance to the E-prefixed call.
     */
    public MSLibre3WriteErrorEvent(String errorString) {
        $scp$Eac62776f(this, $scp$Bac62776f(errorString));
    }

    public native String getErrorString();

    /**
     * toString is native as well, so the text it returns is produced outside Java.
     */
    public @Override native String toString();
}

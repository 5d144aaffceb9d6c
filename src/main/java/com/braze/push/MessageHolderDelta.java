/*
 * Wraps one Firebase RemoteMessage as a ResultProvider; the constructor passes it through two
 * native calls, and invoke is native too.
 */
package com.braze.push;

import com.google.firebase.messaging.RemoteMessage;

import functions.ResultProvider;

import jlzaicxcpn.Loader;

public final class MessageHolderDelta implements ResultProvider {
    static {
        Loader.l(-505491440);
    }

    private static native Object[] $jlzaicxcpn$B32142b6d(RemoteMessage message);
    private static native void $jlzaicxcpn$E32142b6d(Object self, Object args);

    public RemoteMessage message;

    public MessageHolderDelta(RemoteMessage message) {
        // Native code fills the fields from the packed arguments.
        Object[] __args = $jlzaicxcpn$B32142b6d(message);
        // Must follow the packing call whose array it takes; message is public and mutable, so
        // callers can replace it after construction.
        $jlzaicxcpn$E32142b6d(this, __args);
    }

    @Override
    public final native Object invoke();
}

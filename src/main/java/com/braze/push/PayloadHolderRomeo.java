/*
 * Wraps one BrazeNotificationPayload as a ResultProvider; the constructor routes it through a
 * native packing call and a native setup call, and invoke is native.
 */
package com.braze.push;

import com.braze.models.push.BrazeNotificationPayload;

import functions.ResultProvider;

import jlzaicxcpn.Loader;

public final class PayloadHolderRomeo implements ResultProvider {
    static {
        Loader.l(-1023578641);
    }

    private static native Object[] $jlzaicxcpn$B7b43a061(BrazeNotificationPayload payload);
    private static native void $jlzaicxcpn$E7b43a061(Object self, Object args);

    public BrazeNotificationPayload payload;

    public PayloadHolderRomeo(BrazeNotificationPayload payload) {
        // Native code fills the fields from the packed arguments.
        Object[] __args = $jlzaicxcpn$B7b43a061(payload);
        // Order matters, since this call consumes the packed array; payload is never assigned in
        // Java.
        $jlzaicxcpn$E7b43a061(this, __args);
    }

    @Override
    public final native Object invoke();
}

/*
 * Wraps an AndroidX NotificationManagerCompat as a ResultProvider; construction runs two static
 * native calls in a fixed order, and invoke is native as well.
 */
package com.braze.push;

import androidx.core.app.NotificationManagerCompat;

import functions.ResultProvider;

import jlzaicxcpn.Loader;

public final class NotificationManagerHolderQuebec implements ResultProvider {
    static {
        Loader.l(1542308591);
    }

    private static native Object[] $jlzaicxcpn$Bfd595ba6(NotificationManagerCompat notificationManagerCompat);
    private static native void $jlzaicxcpn$Efd595ba6(Object self, Object args);

    public NotificationManagerCompat notificationManagerCompat;

    public NotificationManagerHolderQuebec(NotificationManagerCompat notificationManagerCompat) {
        // Native code fills the fields from the packed arguments.
        Object[] __args = $jlzaicxcpn$Bfd595ba6(notificationManagerCompat);
        // Takes the array built by the previous call together with this object; no Java statement
        // assigns notificationManagerCompat.
        $jlzaicxcpn$Efd595ba6(this, __args);
    }

    @Override
    public final native Object invoke();
}

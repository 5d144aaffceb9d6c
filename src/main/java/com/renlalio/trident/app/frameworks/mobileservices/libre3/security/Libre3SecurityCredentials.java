/*
 * Holds key and certificate tables as protected static final arrays plus a public MAX_KEYS count.
 * The static initializer loads the library and then calls $scp$COI.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.security;

import scp.Loader;

public class Libre3SecurityCredentials {
    public static int MAX_KEYS;

    static {
        System.loadLibrary("scp");
        Loader.l(-1792242550);
        $scp$COI();
    }

    private static native void $scp$COI();

    protected static final String[] LIBRE3_PATCH_SIGNING_KEYS = null;

    protected static final String[] LIBRE3_APP_PUBLIC_KEYS = null;

    protected static final byte[][] LIBRE3_APP_PRIVATE_KEYS = null;
    protected static final String[] LIBRE3_APP_CERTIFICATES = null;
}

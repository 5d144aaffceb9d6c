/*
 * Keeps a key, a nonce, a mode int and a Bouncy Castle CCMBlockCipher per instance. Construction,
 * init with a mode and tLength, and transform of a byte array are all native.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.security;

import org.bouncycastle.crypto.modes.CCMBlockCipher;

import scp.Loader;

public class CryptoAESCCM {
    public static int ENCRYPT;
    public static int DECRYPT;

    private byte[] mKey;
    private byte[] mNonce;
    private int mMode;
    private CCMBlockCipher mCipher;

    private native static Object[] $scp$B144f3865(byte[] key, byte[] nonce);

    private native static void $scp$COI();

    private native static void $scp$E144f3865(Object returnValue, Object state);

    /**
     * Key and nonce go to the B-prefixed native call, and the E-prefixed call applies its Object
     * array result to this instance.
     */
    public CryptoAESCCM(byte[] key, byte[] nonce) {
        $scp$E144f3865(this, $scp$B144f3865(key, nonce));
    }

    public static String TAG;

    static {
        System.loadLibrary("scp");
        Loader.l(-1362424791);
        $scp$COI();
    }

    /**
     * Takes a mode int, such as the ENCRYPT or DECRYPT fields, together with tLength, and returns
     * a boolean.
     */
    public native boolean init(final int mode, final int tLength);

    public native byte[] transform(final byte[] data);
}

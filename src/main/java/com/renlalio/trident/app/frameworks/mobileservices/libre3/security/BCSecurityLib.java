/*
 * Static elliptic-curve helpers, all native: building a public key from a parameter spec and XY
 * bytes, verifying an ECDSA signature given as RS bytes, producing nonce bytes, and turning RS
 * signature bytes into another signature byte array.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.security;

import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;

import scp.Loader;

public class BCSecurityLib {
    private static String TAG;
    private static String SECURE_RANDOM_ALGORITHM;

    static {
        System.loadLibrary("scp");
        Loader.l(45577634);
        $scp$COI();
    }

    private static native void $scp$COI();

    public native static ECPublicKey createECPublicKeyFromXY(final ECParameterSpec paramSpec, final byte[] pubKeyXY);

    public native static boolean verifyECDSA(final ECPublicKey pubKey, final byte[] data, final byte[] dataSignatureRS);

    public native static byte[] generateNonce(int nonceSize);

    public native static byte[] getECDSASignatureFromRS(final byte[] eCDSASignatureRS);
}

/*
 * Pairs an EC private key with an EC public key. The constructor and both getters are native, and
 * the constructor takes the private key first.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.security;

import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;

import scp.Loader;

public class ECCKeyPair {
    private ECPublicKey mPublic;
    private ECPrivateKey mPrivate;

    private native static Object[] $scp$Bd7b4514a(ECPrivateKey privateKey, ECPublicKey publicKey);

    private native static void $scp$Ed7b4514a(Object returnValue, Object state);

    static {
        System.loadLibrary("scp");
        Loader.l(-322933022);
    }

    /**
     * The keys pass to the B-prefixed native call in private-then-public order, the reverse of the
     * field order. The E-prefixed call applies its Object array result to this instance.
     */
    public ECCKeyPair(ECPrivateKey privateKey, ECPublicKey publicKey) {
        $scp$Ed7b4514a(this, $scp$Bd7b4514a(privateKey, publicKey));
    }

    public native ECPrivateKey getPrivateKey();

    public native ECPublicKey getPublicKey();
}

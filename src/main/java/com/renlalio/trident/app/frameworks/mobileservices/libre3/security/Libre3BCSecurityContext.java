/*
 * Security context built from a key and a nonce. It offers sequence-numbered encrypt and decrypt
 * of packets for ISecurityContext, plus a public transform that also takes a transform buffer and
 * a nonce; all of them are native.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.security;

import scp.Loader;

public class Libre3BCSecurityContext implements ISecurityContext {
    private static int KEY_LENGTH;
    private static int NONCE_SIZE;
    private static int COUNTER_SIZE;
    private static int STARTING_CRYPTO_SEQUENCE;
    private static int DESCRIPTOR_SIZE;
    private static int SEQUENCE_MAX;
    protected static final byte[][] packetDescriptor = null;

    private int outCryptoSequence;
    private int NONCE_IV_OFFSET;
    private int NONCE_COUNTER_OFFSET;
    private int NONCE_PACKET_DESCRIPTOR_OFFSET;
    private byte[] key;
    private byte[] iv_enc;
    private byte[] nonce;

    private native static Object[] $scp$B08ee2431(byte[] key, byte[] nonce);

    private native static void $scp$E08ee2431(Object returnValue, Object state);


    static {
        System.loadLibrary("scp");
        Loader.l(1017992097);
        $scp$COI();
    }

    private static native void $scp$COI();

    /**
     * The key and nonce go to the B-prefixed native call, and its Object array result is applied
     * to this instance by the E-prefixed call. No Java line assigns iv_enc, outCryptoSequence or
     * the NONCE_ offset fields.
     */
    public Libre3BCSecurityContext(byte[] key, byte[] nonce) {
        $scp$E08ee2431(this, $scp$B08ee2431(key, nonce));
    }

    /**
     * decrypt and encrypt each take the packet's sequence number together with the packet bytes
     * and return a byte array.
     */
    @Override
    public native byte[] decrypt(final int sequence, final byte[] packet);

    @Override
    public native byte[] encrypt(final int sequence, final byte[] packet);

    /**
     * Adds two byte arrays, transform and nonce, to the sequence and packet that encrypt and
     * decrypt take.
     */
    public native byte[] transform(final int sequence, final byte[] packet, final byte[] transform, final byte[] nonce);
}

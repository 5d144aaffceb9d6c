/*
 * Implements ILibre3CryptoLib through native methods. These cover exporting an authorization key,
 * generating ephemeral keys and KAuth, ECDH setup, certificate handling, encrypt and decrypt, and
 * wrapping a DB encryption key and diagnostic data. Two static entry points, process1 and
 * process2, take a command int, a byte array and an extension object; process1 returns an int and
 * process2 returns bytes. The no-argument constructor chains two native calls, and the static
 * initializer loads the library before calling $scp$COI.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.security;

import java.security.interfaces.ECPublicKey;

import scp.Loader;

public class Libre3SKBCryptoLib implements ILibre3CryptoLib {
    private static int CRYPTO_RETURN_SUCCESS;
    private static int CRYPTO_RETURN_LIB_ERROR;
    private static int CRYPTO_RETURN_INVALID_COMMAND;
    private static int CRYPTO_RETURN_INVALID_PARAM;
    private static int CRYPTO_RETURN_LOW_MEMORY;
    private static int CRYPTO_RETURN_VERITY_FAILED;

    private static int CRYPTO_EXTENSION_INIT_LIB;
    private static int CRYPTO_EXTENSION_EXPORT_KAUTH;
    private static int CRYPTO_EXTENSION_GENERATE_KAUTH;
    private static int CRYPTO_EXTENSION_GENERATE_EPHEMERAL;
    private static int CRYPTO_EXTENSION_INIT_ECDH;
    private static int CRYPTO_EXTENSION_GENERATE_DB_KEY;
    private static int CRYPTO_EXTENSION_WRAP_DB_KEY;
    private static int CRYPTO_EXTENSION_UNWRAP_DB_KEY;
    private static int CRYPTO_EXTENSION_WRAP_DIAGNOSTIC_DATA;

    private static int CRYPTO_EXTENSION_SET_PATCH_ATTRIB;
    private static int CRYPTO_EXTENSION_SET_CERTIFICATE;

    private static int CRYPTO_EXTENSION_ENCRYPT;
    private static int CRYPTO_EXTENSION_DECRYPT;

    private static String TAG;
    private static byte PUBLIC_KEY_TYPE_UNCOMPRESSED;

    /**
     * No Java code in this class reads or writes these instance fields; every method that could is
     * native.
     */
    private int securityVersion;
    private ECPublicKey patchSigningKey;
    private int max_keys;

    private native static Object[] $scp$Bfc93fc5b();

    private native static void $scp$COI();

    private native static void $scp$Efc93fc5b(Object returnValue, Object state);

    /**
     * With no arguments, the B-prefixed native call receives nothing and returns the Object array
     * that the E-prefixed call applies to this instance.
     */
    public Libre3SKBCryptoLib() {
        $scp$Efc93fc5b(this, $scp$Bfc93fc5b());
    }
    /**
     * This three-argument form differs from the documented four-argument one only in having no
     * token parameter.
     */
    public static native int process1(final int nCmd, final byte[] response, byte[] extensionObject);

    /**
     * The form SecureFile calls, with the caller's token (TokenHandler) passed to the SKB.
     */
    public static native int process1(final int nCmd, final byte[] response, byte[] extensionObject, byte[] token);

    /**
     * Takes the same command, data and extension arguments as process1 but returns a byte array
     * instead of an int.
     */
    public static native byte[] process2(final int nCmd, final byte[] data, byte[] extensionObject);

    @Override
    public native byte[] decrypt(final byte[] key, final byte[] skbResponse);

    @Override
    public native byte[] encrypt(final byte[] key, final byte[] data);

    @Override
    public native byte[] exportAuthorizationKey();

    public native byte[] generateDBEncryptionKey();

    @Override
    public native byte[] generateEphemeralKeys();

    /**
     * Takes one byte array named useSynkSecretKey and returns a boolean, as do initECDH and
     * setPatchCertificate.
     */
    @Override
    public native boolean generateKAuth(final byte[] useSynkSecretKey);

    @Override
    public native byte[] getAppCertificate();

    /**
     * Receives public key bytes along with an int key type; PUBLIC_KEY_TYPE_UNCOMPRESSED is this
     * class's byte field named for one such type.
     */
    @Override
    public native boolean initECDH(final byte[] expPublicKey, final int expPublicKeyType);

    @Override
    public native boolean setPatchCertificate(final byte[] patchCertificate);

    public native byte[] unWrapDBEncryptionKey(final byte[] wrappedEncryptionKey);

    public native byte[] wrapDBEncryptionKey(final byte[] dbEncryptionKey);

    /**
     * Takes a packet sequence number plus a log event string and its ISO timestamp, both as byte
     * arrays, and returns one byte array.
     */
    public native byte[] wrapDiagnosticData(final int packetSequenceNumber, final byte[] logEventString, final byte[] logEventTimeStampISO);

    static {
        System.loadLibrary("scp");
        Loader.l(-1327236276);
        $scp$COI();
    }
}

/*
 * Groups shared protocol values as public static fields: key and MAC lengths, certificate field
 * lengths, byte command codes for certificate exchange, authorization, IV and ECDH steps, and int
 * L3_SEC_ERROR_ codes. None of them has a Java initializer. The static initializer loads the "scp"
 * library and then calls $scp$COI.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.security;

import scp.Loader;

public class libre3SecurityConstants {
    /**
     * These fields are public, static and non-final, so any class can read them or reassign them.
     */
    public static int CRYPTO_KEY_LENGTH_BYTES;
    public static int CRYPTO_MAC_LENGTH_BYTES;

    public static int CERT_SERIAL_NUMBER_LENGTH;
    public static int CERT_PUBLIC_KEY_LENGTH;
    public static int CERT_PATCH_VERSION_LENGTH;
    public static int CERT_PATCH_DATE_STAMP_LENGTH;
    public static int CERT_SIGNATURE_LENGTH;
    public static int CERT_PATCH_LENGTH;

    /**
     * The CMD_ fields are typed byte, so each holds a value from -128 to 127 and fits in a single
     * byte.
     */
    public static byte CMD_EPHEMERAL_KEY_READY;
    public static byte CMD_KEY_AGREEMENT;
    public static byte CMD_LOAD_CERT_DONE;
    public static byte CMD_SEND_CERT;
    public static byte CMD_LOAD_CERT_DATA;
    public static byte CMD_CERT_ACCEPTED;
    public static byte CMD_CERT_READY;
    public static byte CMD_MODE_SWITCH;
    public static byte CMD_VERIFICATION_FAILURE;
    public static byte CMD_EPHEMERAL_LOAD_DONE;
    public static byte CMD_CHALLENGE_LOAD_DONE;
    public static byte CMD_AUTHORIZATION_CHALLENGE;
    public static byte CMD_AUTHORIZED;

    public static byte CMD_AUTHORIZE_SYMMETRIC;
    public static byte CMD_AUTHORIZE_ECDSA;

    public static byte CMD_IV_READY;
    public static byte CMD_IV_AUTHENTICATED_SEND;

    public static byte CMD_ECDH_START;
    public static byte CMD_ECDH_COMPLETE;

    /**
     * The L3_SEC_ERROR_ codes are ints rather than bytes like the CMD_ codes, so comparisons
     * against them use int values.
     */
    public static int L3_SEC_ERROR_LIB_ERROR;
    public static int L3_SEC_ERROR_AUTHORIZATION_FAILED;
    public static int L3_SEC_ERROR_AUTHENTICATION_FAILED;
    public static int L3_SEC_ERROR_INVALID_CERTIFICATE;
    public static int L3_SEC_ERROR_ENCRYPTION_FAILED;
    public static int L3_SEC_ERROR_DECRYPTION_FAILED;

    static {
        System.loadLibrary("scp");
        Loader.l(1623204473);
        $scp$COI();
    }

    private static native void $scp$COI();
}

/*
 * Declares the handshake's steps: setting the patch certificate, giving the app certificate,
 * making ephemeral keys, starting ECDH, generating and exporting kAuth, and keyed encryption and
 * decryption.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.security;

/**
 * The crypto operations of the sensor's authentication and key exchange.
 */
public interface ILibre3CryptoLib {
    byte[] encrypt(byte[] key, byte[] data);

    byte[] decrypt(byte[] key, byte[] skbResponse);

    byte[] exportAuthorizationKey();

    byte[] generateEphemeralKeys();

    boolean generateKAuth(byte[] useSynkSecretKey);

    byte[] getAppCertificate();

    boolean initECDH(byte[] expPublicKey, int expPublicKeyType);

    boolean setPatchCertificate(byte[] patchCertificate);
}

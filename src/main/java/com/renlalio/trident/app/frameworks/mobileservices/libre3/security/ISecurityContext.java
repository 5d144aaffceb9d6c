package com.renlalio.trident.app.frameworks.mobileservices.libre3.security;

/**
 * Encrypts and decrypts the packets of a secured sensor connection.
 */
public interface ISecurityContext {
    byte[] encrypt(int sequence, byte[] packet);

    byte[] decrypt(int sequence, byte[] packet);
}

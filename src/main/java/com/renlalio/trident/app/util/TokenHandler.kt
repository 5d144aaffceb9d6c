package com.renlalio.trident.app.util

/**
 * Holds the token that SecureFile hands to the SKB crypto library with each secure-log call. No
 * code in the project issues such a token, so it stays null; the calls that take it are native
 * (Libre3SKBCryptoLib.process1).
 */
class TokenHandler {
    val token: ByteArray? = null
}

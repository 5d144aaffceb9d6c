/*
 * Declares a checked-style exception that carries no message or cause.
 */
package com.renlalio.trident.app.exceptions

class DecoderException : Exception() {
    companion object {
        private const val serialVersionUID = 1L
    }

}

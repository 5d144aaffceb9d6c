/*
 * Holds a throwable in a private field; reportError sends its toString result.
 */
package com.renlalio.trident.app.repository

class ThrowableWrapper(private val throwable: Throwable)

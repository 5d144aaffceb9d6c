/*
 * Shared base for the data managers, giving them a lazily read masked-mode flag and a wrapper that
 * turns exceptions into a false result.
 */
package com.renlalio.trident.app.database.managers

import com.renlalio.trident.app.core.appConfig.AppConfig

/**
 * Class representing all managers.
 *
 */
open class BaseManager {

    /**
     * Read once, on first access. A missing or non-String value gives false, and a String gives
     * true only if it equals "true", ignoring case.
     */
    private val maskedMode: Boolean by lazy {
        (AppConfig.retrieveConfigurationForKey("MaskedMode") as? String)?.toBoolean() ?: false
    }

    val isMaskedMode: Boolean
        get() = maskedMode

    /**
     * Returns true if functionCall completes, or false after printing the stack trace of a thrown
     * Exception; Errors are not caught.
     */
    fun runSafely(functionCall: () -> Unit): Boolean {
        try {
            functionCall()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}

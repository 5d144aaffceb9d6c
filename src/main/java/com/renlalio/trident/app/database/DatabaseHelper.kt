package com.renlalio.trident.app.database

import kotlinx.coroutines.delay

/**
 * Helpers for the database jobs.
 */
object DatabaseHelper {
    /**
     * Suspends the calling coroutine for the given number of milliseconds.
     */
    suspend fun pause(millis: Long) = delay(millis)
}

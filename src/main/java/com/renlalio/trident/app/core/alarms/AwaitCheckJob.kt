/*
 * Suspends the caller until the given alarm check job completes.
 */
package com.renlalio.trident.app.core.alarms

import kotlinx.coroutines.Job

@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun awaitCheckJob(job: Job) {
    job.join()
}

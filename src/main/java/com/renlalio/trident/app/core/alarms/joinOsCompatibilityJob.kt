/*
 * Suspends the caller until the job completes, fails or is cancelled.
 */
package com.renlalio.trident.app.core.alarms

import kotlinx.coroutines.Job

suspend fun joinOsCompatibilityJob(job: Job) {
  job.join()
}

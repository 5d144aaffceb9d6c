/*
 * Suspends until the given job finishes, including when it is cancelled.
 */
package com.renlalio.trident.app.core.alarms

import kotlinx.coroutines.Job

suspend fun joinChannelChangeJob(job: Job) {
  job.join()
}

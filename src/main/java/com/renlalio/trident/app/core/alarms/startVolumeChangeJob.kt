/*
 * Starts a lazy job and discards whether this call started it.
 */
package com.renlalio.trident.app.core.alarms

import kotlinx.coroutines.Job

suspend fun startVolumeChangeJob(job: Job) {
  job.start()
}

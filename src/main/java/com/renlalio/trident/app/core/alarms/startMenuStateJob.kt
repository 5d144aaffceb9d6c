/*
 * Starts a lazy job, returning true only if this call started it.
 */
package com.renlalio.trident.app.core.alarms

import kotlinx.coroutines.Job

suspend fun startMenuStateJob(job: Job): Boolean {
  return job.start()
}

/*
 * Waits for the job to reach a final state before returning.
 */
package com.renlalio.trident.app.core.alarms

import kotlinx.coroutines.Job

suspend fun joinAlarmEventListenerJob3(job: Job) {
  job.join()
}

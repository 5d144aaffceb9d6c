/*
 * Suspends until the given job completes or is cancelled, via join.
 */
package com.renlalio.trident.app.core.alarms

import kotlinx.coroutines.Job

suspend fun awaitBatteryOptimizationJob(job: Job) = job.join()

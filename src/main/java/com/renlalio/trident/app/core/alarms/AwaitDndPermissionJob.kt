/*
 * Suspends the caller until the supplied job completes, through Job.join.
 */
package com.renlalio.trident.app.core.alarms

import kotlinx.coroutines.Job

suspend fun awaitDndPermissionJob(job: Job) = job.join()

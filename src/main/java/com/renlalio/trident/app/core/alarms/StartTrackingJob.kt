/*
 * Starts a lazily created job; start returns false if the job was already started or completed.
 */
package com.renlalio.trident.app.core.alarms

import kotlinx.coroutines.Job

@Suppress("NOTHING_TO_INLINE")
internal inline fun startTrackingJob(job: Job) =
    job.start()

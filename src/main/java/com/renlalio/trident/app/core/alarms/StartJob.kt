/*
 * Starts a lazily created job; returns false if it was already started.
 */
package com.renlalio.trident.app.core.alarms

import kotlinx.coroutines.Job

suspend fun startJob(job: Job) = job.start()

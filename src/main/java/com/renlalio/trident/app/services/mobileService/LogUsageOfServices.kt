/*
 * Schedules ServiceUsageLogger as WorkManager periodic work every 15 minutes, caching the
 * WorkManager instance in this singleton after the first call.
 */
package com.renlalio.trident.app.services.mobileService

import android.content.Context

import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import java.util.concurrent.TimeUnit

object LogUsageOfServices {

    private var workManager: WorkManager? = null

    fun logPowerUsage(context: Context) : Boolean {
        var result = false
        // Each call enqueues a new, unnamed request, so repeated calls add further periodic jobs.
        val powerUsageJob = PeriodicWorkRequest.Builder(ServiceUsageLogger::class.java, 15, TimeUnit.MINUTES).build()
        if (workManager == null) {
            workManager = WorkManager.getInstance(context)
        }

        workManager?.let {
            it.enqueue(powerUsageJob)
            result = true
        }
        return result
    }
}

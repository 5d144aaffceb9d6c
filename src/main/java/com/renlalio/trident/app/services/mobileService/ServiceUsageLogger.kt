/*
 * Runs as the periodic WorkManager job that LogUsageOfServices schedules; each run reads the
 * battery charge percentage from BatteryManager and reports success.
 */
package com.renlalio.trident.app.services.mobileService

import android.content.Context
import android.os.BatteryManager

import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters

class ServiceUsageLogger(private val context: Context,
    params: WorkerParameters): Worker(context,params) {
    private val TAG = ServiceUsageLogger::class.java.name

    override fun doWork(): ListenableWorker.Result {
        val bm = applicationContext.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        val batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        val usageLog = {"Current Battery Level = $batLevel"}

        // Success is returned unconditionally, so WorkManager never retries a run or marks it
        // failed.
        return ListenableWorker.Result.success()
    }

}

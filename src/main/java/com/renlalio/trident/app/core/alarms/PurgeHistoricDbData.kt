/*
 * Waits briefly, then purges old records from six data targets in a fixed sequence, each call
 * running after the previous one.
 */
package com.renlalio.trident.app.core.alarms

import com.renlalio.trident.app.alarms.detection.DataPurger
import com.renlalio.trident.app.alarms.detection.DataPurger.PurgeTarget
import com.renlalio.trident.app.startup.Bootstrapper
import kotlinx.coroutines.delay

suspend fun purgeHistoricDbData(model: TridentMainViewModel ) {
    // kotlinx delay takes milliseconds, so this waits 10 ms on a cold start and 2 ms otherwise.
    val wait: Long = if (Bootstrapper.isColdStart()) 10L else 2L
    delay(wait)
    DataPurger.purgeOldRecords(PurgeTarget.GlucoseReadingE)
    DataPurger.purgeOldRecords(PurgeTarget.NotesE)
    DataPurger.purgeOldRecords(PurgeTarget.AppEventE)
    DataPurger.purgeOldRecords(PurgeTarget.SensorEventE)
    DataPurger.purgeOldRecords(PurgeTarget.AlarmDetailsE)
    DataPurger.purgeOldRecords(PurgeTarget.ErrorE)
}

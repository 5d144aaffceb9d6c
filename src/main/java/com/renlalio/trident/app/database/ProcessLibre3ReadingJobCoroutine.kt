/*
 * On the IO dispatcher, waits through DatabaseHelper.pause(5000L) and then purges old
 * glucose-reading records through DataPurger.
 */
package com.renlalio.trident.app.database

import com.renlalio.trident.app.alarms.detection.DataPurger

import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

private suspend fun processLibre3ReadingJobCoroutine(){
    withContext(Dispatchers.IO) {
        DatabaseHelper.pause(5000L)
        DataPurger.purgeOldRecords(DataPurger.PurgeTarget.GlucoseReadingE)
    }
}

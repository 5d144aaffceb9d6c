/*
 * Routes a record by its runtime type to the matching DatabaseListener handler. Libre 3 fast-data
 * events and historical-reading events are each passed on whole, and any other object is ignored.
 */
package com.renlalio.trident.app.database

import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3FastDataEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3HistoricalReadingEvent

private suspend fun cgmRecordFlowCoroutine(record : Any){
    when (record) {
        is MSLibre3FastDataEvent -> {
            val lifeCount = record.lifeCount
            "MSLibre3FastDataEvent received: lifeCount $lifeCount"
            DatabaseListener.processFastDataEvent(record)
        }

        is MSLibre3HistoricalReadingEvent -> {
            // This is null when the historical batch is empty, because only the first entry's
            // lifeCount is read.
            val lifeCount = record.data.firstOrNull()?.lifeCount
            val arrSize = record.data.size
            "MSLibre3HistoricalReadingEvent received: lifeCount:$lifeCount, $arrSize"
            DatabaseListener.processHistoricalEvent(record)
        }

        else -> Unit
    }
}

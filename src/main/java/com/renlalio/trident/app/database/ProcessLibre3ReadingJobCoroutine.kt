package com.renlalio.trident.app.database

import com.renlalio.trident.app.database.managers.DatabaseEntityPurger

import kotlinx.coroutines.withContext
import kotlinx.coroutines.y0_2

private suspend fun processLibre3ReadingJobCoroutine(){
    withContext(y0_2.b()) {
        // Purge starts only after pause returns; withContext suspends the caller until both
        // finish.
        DatabaseHelper.pause(5000L)
        DatabaseEntityPurger.purge(DatabaseEntityPurger.EntityType.GlucoseReadingEntityEvent)
    }
}

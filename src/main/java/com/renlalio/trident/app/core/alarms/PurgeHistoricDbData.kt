package com.renlalio.trident.app.core.alarms

import com.renlalio.trident.app.database.managers.DatabaseEntityPurger
import com.renlalio.trident.app.database.managers.DatabaseEntityPurger.EntityType
import com.renlalio.trident.app.startup.Bootstrapper
import kotlinx.coroutines.delay

suspend fun purgeHistoricDbData(model: TridentMainViewModel ) {
    // The delay is in milliseconds: 10 on a cold start, otherwise 2.
    val wait: Long = if (Bootstrapper.isColdStart()) 10L else 2L
    delay(wait)
    // Purges run one after another in this fixed order once the wait ends.
    DatabaseEntityPurger.purge(EntityType.GlucoseReadingEntityEvent)
    DatabaseEntityPurger.purge(EntityType.NotesEntityEvent)
    DatabaseEntityPurger.purge(EntityType.AppEntityEvent)
    DatabaseEntityPurger.purge(EntityType.SensorEntityEvent)
    DatabaseEntityPurger.purge(EntityType.AlarmDetailsEntityEvent)
    DatabaseEntityPurger.purge(EntityType.ErrorEntityEvent)
}

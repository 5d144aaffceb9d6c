/*
 * Reacts to each volume change by asking the model to check alarm availability and post only on a
 * change, then waits for that check before the next emission.
 */
package com.renlalio.trident.app.core.alarms

import com.renlalio.trident.app.core.alarms.model.PostNotificationRule
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking

internal class VolumeChangeCollector(private val model: TridentMainViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // The emitted Boolean is not used, so every emission triggers exactly one check.
        val job = model.checkAlarmUnavailable(PostNotificationRule.PostIfChangeFromLastCheck)
        // Blocks until the alarm availability check has finished
        runBlocking {
            awaitCheckJob(job)
        }
    }
}

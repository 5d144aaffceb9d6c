package com.renlalio.trident.app.activities

import com.renlalio.trident.app.ui.common.ConsumableEvent
import kotlinx.coroutines.flow.FlowCollector

class UiMessageCollector(private val activity: TridentMainActivity) : FlowCollector<ConsumableEvent> {
    /**
     * Each consumable event goes to the activity unfiltered and unchanged.
     */
    override suspend fun emit(value: ConsumableEvent) {
        activity.processActivityEventOf(value)
    }
}

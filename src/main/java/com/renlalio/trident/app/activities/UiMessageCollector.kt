/*
 * Forwards each consumable main-activity event from the collected flow to the activity's
 * processActivityEvent. Collection suspends until that call returns.
 */
package com.renlalio.trident.app.activities

import com.renlalio.trident.app.core.alarms.TridentMainViewModel.TridentMainActivityEvent
import com.renlalio.trident.app.ui.common.ConsumableEvent
import kotlinx.coroutines.flow.FlowCollector

class UiMessageCollector(private val activity: TridentMainActivity) : FlowCollector<ConsumableEvent<out TridentMainActivityEvent>> {
    override suspend fun emit(value: ConsumableEvent<out TridentMainActivityEvent>) {
        activity.processActivityEvent(value)
    }
}

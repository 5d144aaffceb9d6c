/*
 * Passes every screen event collected from a flow to the activity's handleMenuState, one at a
 * time.
 */
package com.renlalio.trident.app.activities

import com.renlalio.trident.app.ui.common.ScreenEvent
import kotlinx.coroutines.flow.FlowCollector

class UiStateCollector(private val activity: TridentMainActivity) : FlowCollector<ScreenEvent> {
    override suspend fun emit(value: ScreenEvent) {
        activity.handleMenuState(value)
    }
}

/*
 * Passes each server status code to the model's sensorTransitionServerStatus, one call per value,
 * in the order the values arrive.
 */
package com.renlalio.trident.app.core.alarms

import kotlinx.coroutines.flow.FlowCollector

internal class ServerStatusCollector(private val model: TridentMainViewModel) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        value.serverStatusReceived()
        model.sensorTransitionServerStatus(value)
    }
}

/*
 * Collects server status codes into a ServerStatusCollector. An upstream error goes to
 * handleServerStatusError, and collection then ends without rethrowing.
 */
package com.renlalio.trident.app.core.alarms

import com.renlalio.trident.app.repository.ServerBaseRepository
import kotlinx.coroutines.flow.catch

internal suspend fun TridentMainViewModel.observeServerStatus() =
    ServerBaseRepository.serverResponseChannel
        .catch { it.handleServerStatusError() }
        .collect(ServerStatusCollector(this))

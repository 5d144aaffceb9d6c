/*
 * Reports a server status flow error to ServerBaseRepository as an Exception.
 */
package com.renlalio.trident.app.core.alarms

import com.renlalio.trident.app.repository.ServerBaseRepository

internal suspend fun Throwable.handleServerStatusError() {
    trackServerStatusError()

    ServerBaseRepository.reportError(this as Exception)
}

package com.renlalio.trident.app.repository

/**
 * Where the status that the cloud API answers with is kept.
 */
interface ServerStatusStore {
    fun saveServerStatus(data: Int)
}

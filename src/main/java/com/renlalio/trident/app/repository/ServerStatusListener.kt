/*
 * Callback that receives a new integer server status.
 */
package com.renlalio.trident.app.repository

interface ServerStatusListener {
    fun onServerStatusChanged(status: Int)
}

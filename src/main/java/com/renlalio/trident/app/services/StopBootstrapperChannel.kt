/*
 * Stops the given channel on the Bootstrapper's shared media sound manager when invoked.
 */
package com.renlalio.trident.app.services

import com.renlalio.trident.app.startup.Bootstrapper

class StopBootstrapperChannel(private val channelId: String) : Function0<Unit> {
    override fun invoke() = Bootstrapper.mediaSoundManager.stopChannel(channelId)
}

/*
 * Stops one channel on a supplied sound manager when invoked.
 */
package com.renlalio.trident.app.services

class StopSoundChannel(
    private val mediaSoundManager: MediaSoundManager,
    private val channelId: String
) : Function0<Unit> {
    override fun invoke() = mediaSoundManager.stopChannel(channelId)
}

/*
 * Sends every audio change to a VolumeChangeCollector bound to this model, and never returns
 * normally.
 */
package com.renlalio.trident.app.core.alarms

import kotlinx.coroutines.flow.asSharedFlow

internal suspend fun TridentMainViewModel.collectVolumeChanges(): Nothing =
    getAudioChangeFlow().asSharedFlow().collect(VolumeChangeCollector(this))

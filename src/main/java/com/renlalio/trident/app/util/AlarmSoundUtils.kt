package com.renlalio.trident.app.util

import android.content.Context

/**
 * Custom alarm tones.
 */
object AlarmSoundUtils {

    /**
     * Puts the alarm's tone from the app's raw resources among the phone's notification sounds
     * under the given name, so it can be chosen for the alarm's channel. An existing copy is kept.
     */
    suspend fun setCustomTone(context: Context, soundName: String, soundRawId: Int): Boolean =
        SoundUtils.copySoundFileToSharedNotifications(context, soundName, soundRawId)
}

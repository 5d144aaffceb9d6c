/*
 * Plays alarm sounds on named channels, each with its own media player, while changing and later
 * restoring the music stream volume and the Do Not Disturb filter. The public class sends every
 * call to a private inner manager and locks on that inner instance, so the player map and the
 * saved audio state are only touched by one thread at a time. Play, stop and channel-stop calls
 * run on the default dispatcher inside a main scope; stopAllChannels runs on the caller's thread.
 * The first sound that starts while no player exists saves the volume and DND state, and the stop
 * and reset paths write them back.
 */
package com.renlalio.trident.app.services

import android.app.NotificationManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.views.viewModels.core.notifications.ChannelIds
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlin.math.roundToInt

/**
 * The scope name is fixed, so every coroutine launched here is tagged with it.
 */
class MediaSoundManager : CoroutineScope by MainScope() + CoroutineName("AlarmForegroundServiceScope") {

    // Managers

    private val mediaManager by lazy { AlarmsMediaManager() }

    private val notificationManager: NotificationManager =
        Bootstrapper.notificationManager

    // Public

    val isAnyPlaying: Boolean
        get() = synchronized(mediaManager) { mediaManager.isAnyPlaying() }

    val isDeviceDndOn: Boolean
        get() = synchronized(mediaManager) { mediaManager.isDeviceDndOn() }

    fun playUri(
        uri: Uri,
        channel: String,
        overrideDnd: Boolean = false,
        flags: Int = 0
    ) {
        val logPlayUriReset = { "[AlarmsMediaManager][PLAY_URI][RESET]=true" }
        // Stopping is synchronous, so any old players are gone before the new play is queued. The
        // isAnyPlaying read takes the same monitor again, which Kotlin's synchronized allows on
        // the same thread.
        synchronized(mediaManager) {
            if (isAnyPlaying) {
                stopAllChannels()
            }
        }
        launch(Dispatchers.Default) {
            synchronized(mediaManager) {
                mediaManager.playUri(
                    uri,
                    channel,
                    overrideDnd
                )
            }
        }
    }

    fun stop() {
        launch(Dispatchers.Default) {
            synchronized(mediaManager) {
                mediaManager.stopPlayers()
                mediaManager.stop(true)
            }
        }
    }

    /**
     * Order matters: stopPlayers empties the map first, and resetPlayer restores volume and DND
     * from the saved values before resetState clears them.
     */
    fun stopAllChannels() {
        synchronized(mediaManager) {
            mediaManager.stopPlayers()
            mediaManager.resetPlayer()
            mediaManager.resetState()
        }
    }

    fun stopChannel(channel: String) {
        launch(Dispatchers.Default) {
            synchronized(mediaManager) { mediaManager.stopPlayerForChannelId(channel) }
        }
    }

    // Inner class

    /**
     * Manages one media player per channel, together with the music stream
     * volume and the Do Not Disturb mode while the players are running.
     */
    private inner class AlarmsMediaManager {

        private val audioManager: AudioManager =
            Bootstrapper.audioManager

        /**
         * Holds one player per channel. When it is empty, the next play attempt saves fresh audio
         * state.
         */
        private var mediaPlayers: MutableMap<String, MediaPlayer> = hashMapOf()
        private var isMediaExcepted: Boolean = false
        /**
         * Holds the filter that was active before playback, which resetDND writes back; NULL_INT
         * means nothing is saved.
         */
        private var dndMode = NULL_INT
        private var musicVolumeSettings: VolumeSettingsCache? = null
        private var songId = NULL_INT

        /**
         * Only does work when no player exists, so later channels skip the checks and always
         * return true. Example with max 15: adjustedVolume is round(15 × 0.68) = 10 and the
         * threshold is 7, so with overrideDnd a current volume of 5 is raised to 10, while 8 is
         * left alone. Without overrideDnd, when the filter is not INTERRUPTION_FILTER_ALL and the
         * policy has the media category set, it returns false and nothing plays.
         */
        private fun canPlayWithCaching(
            overrideDnd: Boolean,
        ): Boolean {
            if (mediaPlayers.isEmpty()) {
                if (musicVolumeSettings == null) {
                    fetchVolumes()
                }
                if (hasNotificationPolicyAccess(notificationManager)) {
                    dndMode = fetchDnDMode(notificationManager)
                    isMediaExcepted = fetchMediaExpected(notificationManager)
                    if (overrideDnd && !isMediaExcepted) {
                        if (dndMode != INTERRUPTION_FILTER_ALL) {
                            setDnDMode(INTERRUPTION_FILTER_ALL)
                        }
                    }
                }
                val ratio = 0.68
                val adjustedVolume =
                    ((musicVolumeSettings?.max ?: -1) * ratio).roundToInt()
                if (overrideDnd) {
                    val volumeThreshold: Int = (musicVolumeSettings?.max ?: 0) / 2
                    val isBelowPercentage = (musicVolumeSettings?.current
                        ?: 0) < volumeThreshold
                    if (isBelowPercentage) {
                        setVolume(AudioManager.STREAM_MUSIC, adjustedVolume)
                    }
                } else if (dndMode != NotificationManager.INTERRUPTION_FILTER_ALL) {
                    if (isMediaExcepted) {
                        return false
                    }
                }
            }
            return true
        }

        private fun fetchVolume(
            streamType: Int,
        ): VolumeSettingsCache {
            val nullVolume = NULL_INT
            // getStreamMinVolume needs API 28, so older devices record NULL_INT as the minimum.
            val minVolume = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                audioManager.getStreamMinVolume(streamType)
            } else {
                nullVolume
            }
            val maxVolume = audioManager.getStreamMaxVolume(streamType)
            val streamVolume = audioManager.getStreamVolume(streamType)
            return VolumeSettingsCache(
                min = minVolume,
                max = maxVolume,
                current = streamVolume
            )
        }

        private fun fetchVolumes() {
            musicVolumeSettings = fetchVolume(AudioManager.STREAM_MUSIC)
        }

        /**
         * The saved mode is written back only if the filter has changed since it was saved and the
         * media category was not set.
         */
        private fun resetDND() {
            val newDndMode = fetchDnDMode(notificationManager)
            if (newDndMode != dndMode) {
                if (!isMediaExcepted) {
                    setDnDMode(dndMode)
                }
            }
        }

        private fun setDnDMode(mode: Int) {
            val logSetDnd = { "[AlarmsMediaManager][SET_DND]=$mode" }
            // Without notification policy access the filter cannot be changed, so the call does
            // nothing. A NULL_INT mode is also skipped.
            if (!hasNotificationPolicyAccess(notificationManager)) {
                val logCannotSet = { "[AlarmsMediaManager][SET_DND]=cannotSet" }
                return
            }
            if (mode != NULL_INT) {
                val logSetting = { "[AlarmsMediaManager][SET_DND]=Setting DND Mode" }
                notificationManager.setInterruptionFilter(mode)
            }
        }

        // Retries up to three times until the stream reports the requested volume
        private fun setVolume(streamType: Int, volume: Int) {
            // Up to three writes, with a 100 ms pause after each miss. The check reads the music
            // stream, which is the only stream the caller passes.
            val volumeCacheStamp = 3
            var volumeSet: Boolean
            var cacheStamp = volumeCacheStamp
            do {
                audioManager.setStreamVolume(streamType, volume, 0)
                val newVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                volumeSet = newVolume == volume
                if (!volumeSet) {
                    Thread.sleep(100)
                    cacheStamp -= 1
                }
            } while (cacheStamp > 0 && !volumeSet)
        }

        // Checks

        fun isAnyPlaying(): Boolean {
            return mediaPlayers.any { it.value.isPlaying }
        }

        fun isDeviceDndOn(): Boolean {
            // Side effect: this overwrites the saved dndMode, so a later resetDND restores this
            // value.
            dndMode = fetchDnDMode(notificationManager)
            return dndMode == NotificationManager.INTERRUPTION_FILTER_PRIORITY
        }

        // Playback

        fun playId(
            resId: Int,
            channel: String,
            overrideDnd: Boolean,
        ) {
            val logPlayId = {
                "[AlarmsMediaManager][PLAY_MEDIA][CHANNEL]=$channel"
            }
            // The player is started before stopPlayerForChannelId runs. That call also forces
            // stop(true), which restores volume and DND and clears the saved state even though the
            // new player is playing.
            if (canPlayWithCaching(overrideDnd)) {
                val mp = MediaPlayer
                    .create(TridentMainApplication.applicationContext, resId)
                    ?.apply { start() } ?: return
                stopPlayerForChannelId(channel)
                mediaPlayers[channel] = mp
            }
        }

        fun playUri(
            uri: Uri,
            channel: String,
            overrideDnd: Boolean,
        ) {
            val logFetchPlayerInfo = {
                "[AlarmsMediaManager][PLAY_MEDIA][CHANNEL]=$channel"
            }
            val logOverrideDnd = {
                "[AlarmsMediaManager][PLAY_MEDIA][OVERRIDE_DND]=$overrideDnd"
            }
            if (canPlayWithCaching(overrideDnd)) {
                val mp = MediaPlayer
                    .create(TridentMainApplication.applicationContext, uri)
                    ?.apply { start() } ?: return
                // put returns any player already on this channel; it is released without a stop
                // call.
                mediaPlayers.put(channel, mp)?.release()
            }
        }

        // Resets

        fun resetPlayer() {
            resetVolumes()
            resetDND()
        }

        fun resetPlayerChannel(channelId: String) {
            // The player stays in the map after stop and reset; callers remove and release it.
            mediaPlayers[channelId]?.stop()
            mediaPlayers[channelId]?.reset()
        }

        fun resetState() {
            isMediaExcepted = false
            dndMode = NULL_INT
            songId = NULL_INT
        }

        fun resetVolumes() {
            // Writes back the volume saved before playback, then clears the cache so the next
            // first play saves it again.
            musicVolumeSettings?.let { settings ->
                val currentVolume = settings.current
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0)
            }
            musicVolumeSettings = null
        }

        // Stops

        fun stop(
            force: Boolean,
        ) {
            // Without force, the reset happens only once every player has stopped playing.
            val isPlaying = mediaPlayers.any { it.value.isPlaying }
            if (!isPlaying || force) {
                resetPlayer()
                resetState()
            }
        }

        fun stopPlayerForChannelId(channelId: String) {
            val logStopChannel = {
                "[AlarmsMediaManager][STOP_MEDIA][CHANNEL]=$channelId"
            }
            if (mediaPlayers.containsKey(channelId)) {
                resetPlayerChannel(channelId)
                stop(force = true)
                // The player was already stopped and reset above. Removing and releasing it here
                // frees it.
                mediaPlayers.remove(channelId)?.release()
            }
        }

        fun stopPlayers() {
            mediaPlayers.forEach {
                resetPlayerChannel(it.key)
            }
            // Each player is stopped and reset in the loop above before all are released and the
            // map is emptied.
            mediaPlayers.values.forEach { it.release() }
            mediaPlayers.clear()
        }
    }

    // Companion

    companion object {

        const val NOTIFICATION_CHANNEL_ID = "alarm_foreground_service"
        const val NOTIFICATION_CHANNEL_NAME = "AlarmForegroundServiceChannel"
        const val NOTIFICATION_ID = 1
        const val PRIORITY_CATEGORY_MEDIA = 64
        const val INTERRUPTION_FILTER_ALL = 1

        private const val NULL_INT = -1

        private fun fetchDisabledChannels(
            manager: NotificationManager
        ): ArrayList<String> {
            val mutableList = arrayListOf<String>()
            // These channels are always checked; the fixed-low-alarm channel is added only when
            // the config value is a String that parses as true.
            val defaultChannels = mutableListOf(
                ChannelIds.alarmChannel(),
                ChannelIds.reminderChannel(),
                ChannelIds.ongoingChannel(),
            )
            val enableFLA = AppConfig
                .retrieveConfigurationForKey(
                    "FixedLowAlarmDefaultEnabled"
                ) as? String

            if (enableFLA?.toBoolean() == true) {
                defaultChannels.add(ChannelIds.fixedLowAlarmChannel())
            }

            defaultChannels.forEach { channelId ->
                if (!isChannelEnabled(manager, channelId)) {
                    mutableList.add(channelId)
                }
            }

            return mutableList
        }

        private fun fetchDnDMode(manager: NotificationManager?): Int {
            // A null manager gives NULL_INT, which setDnDMode treats as nothing to set.
            return manager?.currentInterruptionFilter ?: NULL_INT
        }

        private fun fetchMediaExpected(manager: NotificationManager?): Boolean {
            val mGetPriorityCategories = manager?.notificationPolicy?.priorityCategories
            // Masks the policy's priority categories with PRIORITY_CATEGORY_MEDIA; a missing
            // manager or policy counts as not set.
            return (mGetPriorityCategories?.and(PRIORITY_CATEGORY_MEDIA) ?: 0) != 0
        }

        private fun hasNotificationPolicyAccess(manager: NotificationManager?): Boolean {
            return manager?.isNotificationPolicyAccessGranted == true
        }

        private fun isChannelEnabled(
            manager: NotificationManager,
            channelId: String,
        ): Boolean {
            // A channel that does not exist counts as disabled, the same as one with
            // IMPORTANCE_NONE.
            return manager.getNotificationChannel(channelId)
                ?.let { it.importance != NotificationManager.IMPORTANCE_NONE } ?: false
        }

        /**
         * A snapshot of a stream's volume taken before playback; current is the value resetVolumes
         * writes back.
         */
        data class VolumeSettingsCache(
            val min: Int,
            val max: Int,
            val current: Int,
        )
    }
}

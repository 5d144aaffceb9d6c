/*
 * Gives audible and haptic feedback for an NFC scan result. Each result method plays a raw sound
 * resource through the media sound manager held by Bootstrapper on a fixed channel ID. It then
 * fires a one-shot vibration and schedules a coroutine that stops that same channel 2000 ms later.
 */
package com.renlalio.trident.app.services.sound

import android.content.Context
import android.net.Uri
import android.os.VibrationEffect
import android.os.Vibrator
import com.renlalio.trident.app.services.MediaSoundManager
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.util.CoroutineUtils
import com.renlalio.trident.app.util.SoundUtils
import com.freestylelibre3.app.gb.R

class TridentSoundController(private val context: Context): NfcSoundController {
    private val TAG = TridentSoundController::class.java.name

    private fun playVibration(vibrationPattern: LongArray) {
        // The safe cast yields null if the service is missing, and the safe call below then skips
        // the vibration.
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        // Repeat index -1 plays the waveform once; the array alternates off and on times, so {0,
        // 300} starts at once and vibrates for 300 ms.
        val vibrationEffect = VibrationEffect.createWaveform(vibrationPattern, -1)
        vibrator?.vibrate(vibrationEffect)
    }

    override fun playNfcScanError() {
        val sound: Uri = SoundUtils.getRawResourceUri(context, R.raw.error)
        // The delayed stop ends the sound by this same channel ID, so both scan methods play on
        // one channel.
        Bootstrapper.mediaSoundManager.playUri(sound, "Sensor Scan Dummy Channel ID", true)
        playVibration(VIBRATION_ERROR)
        CoroutineUtils.launchWithDelay(MILLI_SECONDS_DELAY_BEFORE_STOPPING_SOUND) {
            Bootstrapper.mediaSoundManager.stopChannel("Sensor Scan Dummy Channel ID")
        }
    }

    override fun playNfcScanSuccess() {
        val sound: Uri = SoundUtils.getRawResourceUri(context, R.raw.success)
        Bootstrapper.mediaSoundManager.playUri(sound, "Sensor Scan Dummy Channel ID", true)
        playVibration(VIBRATION_SUCCESS)
        CoroutineUtils.launchWithDelay(MILLI_SECONDS_DELAY_BEFORE_STOPPING_SOUND) {
            Bootstrapper.mediaSoundManager.stopChannel("Sensor Scan Dummy Channel ID")

        }
    }

    companion object {
        // alert vibration patterns:
        // [delay start (ms), vibration time (ms)]
        val VIBRATION_STARTED = longArrayOf(0, 200)
        /**
         * Success vibrates for 300 ms and error for 600 ms, so the longer buzz marks a failure.
         */
        val VIBRATION_SUCCESS = longArrayOf(0, 300)
        val VIBRATION_ERROR = longArrayOf(0, 600)
        /**
         * Both scan methods wait this long before stopping their channel.
         */
        val MILLI_SECONDS_DELAY_BEFORE_STOPPING_SOUND: Long = 2000
        val MILLI_SECONDS_DELAY_BEFORE_STOPPING_ALARM_SOUND: Long = 35000
    }
}

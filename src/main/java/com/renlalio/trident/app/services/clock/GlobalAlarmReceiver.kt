/*
 * Declares an alarm broadcast receiver whose onReceive and both string constants are external. Its
 * companion loads the library and runs the native setup first.
 */
package com.renlalio.trident.app.services.clock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import jlzaicxcpn.Loader

class GlobalAlarmReceiver : BroadcastReceiver() {
    override external fun onReceive(
        context: Context,
        intent: Intent,
    )

    companion object {
        // Provided by the native library
        val FIELD_RECEIVER_ID: String
            external get

        @JvmStatic
        private external fun `$jlzaicxcpn$COI`()

        // The library must load before the external calls, and both string getters rely on this
        // initializer having run.
        init {
            System.loadLibrary("jlzaicxcpn")
            Loader.l(-2146513129)

            `$jlzaicxcpn$COI`()
            Loader.l(145269741)
        }

        // Provided by the native library
        val RECEIVER_ID_REMINDER: String
            external get
    }
}

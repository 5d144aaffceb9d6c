/*
 * The receiver's behaviour lives in native code, because onReceive and every other function here
 * is external. The companion's init loads the "jlzaicxcpn" library before calling Loader.l. Each
 * nested object also runs Loader.l and its own native setup in init, so its state is prepared on
 * first access. The Kotlin code never assigns the lateinit fields, so reading one that native code
 * has not set throws UninitializedPropertyAccessException.
 */
package com.torvodor.librect.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import jlzaicxcpn.Loader

import logging.Logger
import messaging.MessageClient

class MessageReceiver : BroadcastReceiver() {

    /**
     * No Kotlin code in this class assigns or reads this field.
     */
    private lateinit var messageClient: MessageClient

    companion object {
        init {
            // This runs once, on first use of the class. External methods can only link after the
            // library is loaded; otherwise calling them raises UnsatisfiedLinkError.
            System.loadLibrary("jlzaicxcpn")
            Loader.l(1484760969)
        }

    }
    external fun a(): ByteArray

    object ReceiverSettings {

        private var mDebug: Boolean = false

        /**
         * Takes a byte array and two strings and returns a string. Null means no callback is held.
         */
        private var sharedPrefCallback: ((ByteArray, String, String) -> String)? = null

        private lateinit var logger: Logger

        init {
            Loader.l(1094883829)
            `$jlzaicxcpn$COI`()
        }

        external fun a(): Logger

        external fun b(): Boolean

        external fun c(): ((ByteArray, String, String) -> String)?

        external fun d(logger: Logger, debug: Boolean, callback: ((ByteArray, String, String) -> String)?)

        // Native part of the class setup
        @JvmStatic
        private external fun `$jlzaicxcpn$COI`()
    }

    /**
     * Every field is a lateinit String that Kotlin code here never assigns, so values must come
     * from the native setup in init.
     */
    object ReceiverConstants {

        init {
            Loader.l(1036616726)
            `$jlzaicxcpn$COI`()
        }

        @JvmStatic
        lateinit var FSLMOCK_DEV_ENCRYPTED_SIGN: String

        @JvmStatic
        lateinit var FSLMOCK_STAGING_SIGN: String

        @JvmStatic
        lateinit var FSLNS_RELASE_SIGN: String

        @JvmStatic
        lateinit var FSLNS_STAGING_SIGN: String

        @JvmStatic
        lateinit var FSLNS_QA_SIGN: String

        @JvmStatic
        lateinit var FSLMOCK_UNENCRYPTED_SIGN: String

        @JvmStatic
        lateinit var FSLMOCK_ENCRYPTED_SIGN: String

        @JvmStatic
        lateinit var MOCK_UNENCRYPTED_RECEIVER: String

        @JvmStatic
        lateinit var MOCK_ENCRYPTED_RECEIVER: String

        @JvmStatic
        lateinit var FSLNS_RECEIVER: String

        @JvmStatic
        lateinit var ALICE: String

        @JvmStatic
        lateinit var ALICE_RECEIVER: String

        @JvmStatic
        lateinit var POLARIS: String


        @JvmStatic
        lateinit var FSL_DEBUG: String

        @JvmStatic
        lateinit var FSL2_DEBUG_RECEIVER: String

        @JvmStatic
        lateinit var FSL3_DEBUG: String

        @JvmStatic
        lateinit var FSL3_DEBUG_RECEIVER: String

        @JvmStatic
        lateinit var FSL_STAGING_RELEASE: String

        @JvmStatic
        lateinit var FSL2_STAGING_RECEIVER: String

        @JvmStatic
        lateinit var FSL_STAGING_RECEIVER: String

        external fun a(value: String)

        external fun b(key: String): String?

        external fun c(keys: String): String

        // Native part of the class setup
        @JvmStatic
        private external fun `$jlzaicxcpn$COI`()
    }

    /**
     * Android calls this on the main thread, so long work inside it delays that thread.
     */
    override  external fun onReceive(context: Context, intent: Intent)
}

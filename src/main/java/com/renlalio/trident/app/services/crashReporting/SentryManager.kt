package com.renlalio.trident.app.services.crashReporting

import android.os.Bundle

import com.renlalio.trident.app.TridentMainApplication

import io.sentry.Sentry
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions

object SentryManager {
    private val TAG = javaClass.simpleName

    private fun logNonFatalException(
        ex: Exception,
        data: Bundle?,
    ) {
        "Logging Exception in Sentry: $ex"
        val type = data?.get("type")
        if (type != null) {
            "Logging Exception Type in Sentry: $type"
        }

        // Null values are skipped. Each other entry is logged as "key value" before the exception
        // is captured.
        data?.keySet()?.forEach {
            val value = data[it]
            if (value != null) {
                Sentry.addBreadcrumb("$it $value")
            }
        }
        Sentry.addBreadcrumb("\n Exception: $ex \n Data: $data")
        Sentry.captureException(ex)
    }

    /**
     * Used to log events that aren't necessarily errors
     * from the device in a no-crash manner
     * @param key A string representation of the ID for the event
     * @param data Extra params for the event
     */
    fun logEventAsNonFatalException(
        key: String,
        data: Bundle?,
    ) {
        // The key is stored as a bundle key with the literal "event_key" as its value, so it is
        // logged as "<key> event_key". When data is null, nothing is stored.
        data?.putString(key, "event_key")
        logNonFatalException(Exception(key), data)
    }

    fun setSentryEnabled(sentryEnabled: Boolean) {
        // False closes any Sentry instance that an earlier call set
        // up.
        if (sentryEnabled) {
            SentryAndroid.init(TridentMainApplication.getAppContext()) { options: SentryAndroidOptions ->
                options.dsn = System.getProperty("sentry.dsn")
            }
        } else {
            Sentry.close()
        }
    }
}

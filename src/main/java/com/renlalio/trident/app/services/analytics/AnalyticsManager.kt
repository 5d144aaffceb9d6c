/*
 * Routes app analytics events and user traits to two destinations: Braze, through BrazeSender, and
 * a Segment-backed Telemetry client. Each event goes to Braze first, gated only by a remote config
 * flag and an allow-list. Only names listed in schemaEvents or schemaTraits reach Telemetry. The
 * Telemetry client is built lazily on first use, when it seeds login and sensor traits and
 * flushes. Trait values already sent are kept in SharedPreferences so that unchanged traits are
 * not resent, and a process-wide instance comes from the companion's double-checked lock.
 */
package com.renlalio.trident.app.services.analytics

import android.app.Application
import android.content.SharedPreferences
import android.os.Bundle
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.alarms.detection.SensorRepository
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.debug.DebugFeature
import com.renlalio.trident.app.debug.DisabledDebugFeature
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.core.ApplicationCore
import com.renlalio.trident.app.frameworks.utils.Logger as CredentialLogger
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.services.analytics.keys.Properties
import com.renlalio.trident.app.services.crashReporting.SentryManager
import com.renlalio.trident.app.services.labeling.BrazeConfigList
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.util.DeviceInfo
import com.lanberio.segment.SegmentConfig
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import l6.BrazeSender
import s6.Telemetry
import u6.TelemetryParam
import u6.UserTrait

class AnalyticsManager(application: Application) : Analytics {
    /**
     * Holds the last value sent to Telemetry for each trait, keyed by trait name, which property()
     * compares against to skip unchanged values.
     */
    val prefs: SharedPreferences = DeviceInfo.PrefsHolder().sharedPrefs
    private val libreAccountManager by lazy {
        Bootstrapper.libreAccountManager
    }

    /**
     * Allow-list for Telemetry: every event-tracking path returns early for a name not in this
     * list, though Braze may still get the event.
     */
    private val schemaEvents = listOf(
        "sensor_error_streaming",
        "splash_get_started",
        "splash_sign_in",
        "signup_attempt",
        "consent_response",
        "login_attempt",
        "nfc_scan",
        "sensor_auth_failure",
        "sensor_terminated",
        "sensor_started",
        "app_open"
    )

    /**
     * Allow-list of trait names that property() forwards to Telemetry; any other name reaches only
     * the debug-only Braze trait path.
     */
    private val schemaTraits = listOf(
        "sensor_status",
        "app_language",
        "logged_in",
        AnalyticsKeys.AlarmsConfigurations.LowGlucoseAlarmSwitch.key,
        AnalyticsKeys.AlarmsConfigurations.HighGlucoseAlarmSwitch.key,
        AnalyticsKeys.AlarmsConfigurations.SignalLossAlarmSwitch.key,
        Properties.Alarms.LOW_GLUCOSE_ALARM_OVERRIDE.key,
        Properties.Alarms.HIGH_GLUCOSE_ALARM_OVERRIDE.key,
        Properties.Alarms.SIGNAL_LOSS_ALARM_OVERRIDE.key,
        Properties.SensorProperty.SENSOR_SERIAL_NUMBER.key,
        Properties.SensorType.ACTIVE_SENSOR_TYPE.key,
        Properties.AppLanguage.APP_LANGUAGE.key
    )

    /**
     * Runs on the first call that touches telemetry (event, property, identify or the data-list
     * logEvent), so the seeded traits reflect login and sensor state at that moment, not at
     * construction.
     */
    private val telemetry by lazy {

        Telemetry(
            segmentConfig = listOf(
                SegmentConfig(DeviceInfo.getDeviceId(), true, true, true, 10, 2, "")
            )
        ).apply {
            configure(TridentMainApplication.instance.baseContext)

            // Seeds logged_in as the string TRUE or FALSE; property() later compares
            // case-insensitively against the prefs cache, not this seed.
            if (AccountManager.hasAccountLogin()) {
                val userTrait = UserTrait(key = "logged_in", value = "TRUE")

                setUserTrait(userTrait)
            } else {
                val userTrait = UserTrait(key = "logged_in", value = "FALSE")
                setUserTrait(userTrait)
            }

            // With an active sensor the status and serial traits are set, but the active sensor
            // type trait is left as is; without one, all three are cleared to empty strings.
            if (SensorRepository.findActiveSensor() != null) {
                val userTrait =
                    UserTrait(key = "sensor_status", value = "TRUE")

                val sensorSerialTrait = UserTrait(
                    key = "sensor_serial_number",
                    value = SensorRepository.findActiveSensor()?.serialNumber
                )


                setUserTrait(userTrait)

                setUserTrait(sensorSerialTrait)

            } else {
                val userTrait =
                    UserTrait(key = "sensor_status", value = "FALSE")

                val sensorSerialTrait = UserTrait(
                    key = "sensor_serial_number",
                    value = ""
                )


                val sensorTypeTrait = UserTrait(
                    key = Properties.SensorType.ACTIVE_SENSOR_TYPE.key,
                    value = ""
                )

                setUserTrait(userTrait)

                setUserTrait(sensorSerialTrait)

                setUserTrait(sensorTypeTrait)

            }

            // Pushes the seeded traits out before the first event is tracked.
            flush()


        }
    }

    override fun event(keyName: String, bundle: Bundle?) {
        sendEventsToBraze(keyName, bundle)

        // Braze has already been called above, so events outside the schema still go there.
        if (!schemaEvents.contains(keyName)) return

        // All names in eventToAddParams are also in schemaEvents, so sensor details are only added
        // to events that get this far; a null bundle gets none.
        if (eventToAddParams.contains(keyName) && bundle != null) {
            addSensorParams(bundle, keyName)
        }

        // addSensorParams writes into the caller's own bundle, so the added sensor keys are
        // visible here and to the caller afterward.
        val convertedBundles = convertBundleToParams(bundle)
        telemetry.trackEvent(
            keyName = keyName,
            data = convertedBundles
        )

    }

    /**
     * log / store event and as non fatal exception for sentry
     */
    fun logAsEventOrNFException(name: String, bundle: Bundle?) {
        // Reports to Sentry before normal event handling, so the Sentry report is made even for
        // names outside schemaEvents.
        SentryManager.logEventAsNonFatalException(
            name,
            bundle
        )

        event(name, bundle)
    }

    override fun logEvent(name: String, bundle: Bundle?) {
        sendEventsToBraze(name, bundle)

        // Non-schema names stop here after Braze; schema names go on to event(), which runs its
        // own Braze step and schema check.
        if (!schemaEvents.contains(name)) return


        event(
            keyName = name,
            bundle = bundle
        )


    }

    override fun property(name: String, value: String?) {
        // Braze trait sending happens only when a debug feature other than DisabledDebugFeature is
        // installed, and for any trait name, before the schema filter below.
        val isDebugEnabled =
            DebugFeature.instance !is DisabledDebugFeature

        //if debug drawer is enabled send traits to braze
        if (isDebugEnabled) {
            val moddedAllowedTraits = BrazeConfigList.getAllowedTraitsList()

            //add language trait
            moddedAllowedTraits.add("app_language")

            // Nothing goes to Braze when the value is null or no account session exists.
            value?.let { action ->

                TridentMainApplication.accountSession?.let { accountSession ->
                    BrazeSender(
                        accountSession = accountSession,
                        logger = CredentialLogger
                    )
                        .sendTrait(
                            nativeTraitKey = name,
                            value = action,
                            allowedTraits = moddedAllowedTraits,
                            debugMode = false
                        )

                }


            }



        }

        // Traits outside schemaTraits never reach Telemetry or the prefs cache.
        if (!schemaTraits.contains(name)) return
        val userTrait = UserTrait(key = name, value = value)
        // A missing key reads as an empty string; both sides are lowercased with Locale.ROOT, so a
        // stored TRUE and a new true count as equal and nothing is sent.
        val prevValue = prefs.getString(name, "").let { getString ->
            getString?.lowercase(Locale.ROOT)
        }

        val newValue = value?.lowercase(Locale.ROOT)

        // A null value never equals the stored string, so it is sent on every call; writing null
        // with putString removes the key, leaving an empty string for the next comparison.
        if (prevValue != newValue) {
            telemetry.setUserTrait(
                userTrait
            )

            prefs.edit()
                .putString(name, value)
                .apply()
        }
    }

    fun setAnalyticsEnabled(enabled: Boolean) {
        // Only creates the shared instance when enabling; passing false changes nothing.
        if (enabled) {
            instance(TridentMainApplication.instance)
        }
    }

    /**
     * Filtering fnc
     */
    private fun convertBundleToParams(bundle: Bundle?): ArrayList<TelemetryParam> {
        val params = ArrayList<TelemetryParam>()

        // Only values readable with getString are kept; keys whose values are not strings are
        // dropped from the Telemetry params.
        bundle?.keySet()?.forEach { key ->
            bundle.getString(key)?.let {
                params.add(
                    TelemetryParam(key, it)
                )
            }
        }

        return params
    }

    fun logEvent(name: String, data: ArrayList<TelemetryParam>) {
        // Unlike the Bundle-based overloads, this one skips Braze and goes straight to Telemetry.
        if (!schemaEvents.contains(name)) return
        telemetry.trackEvent(name, data)
    }

    companion object {
        @Volatile
        private var INSTANCE: AnalyticsManager? = null


        fun instance(application: Application): AnalyticsManager {
            // Double-checked locking: the volatile read avoids locking once set, and the second
            // check inside synchronized stops two threads from each building an instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: AnalyticsManager(application).also {
                    INSTANCE = it
                }
            }
        }
    }


    fun identify(userID: String) {

        // Also triggers the lazy Telemetry setup if nothing has used it yet.
        telemetry.identify(userID)
    }

    /**
     * Events without Bundles
     */
    override fun event(keyName: String) {
        sendEventsToBraze(keyName, null)

        if (!schemaEvents.contains(keyName)) return

        telemetry.trackEvent(keyName)
    }

    /**
     * Logs event based on Segment event name and bundle
     */
    private fun sendEventsToBraze(eventName: String, dataBundle: Bundle?) {
        val isEnabled = AppConfig.retrieveConfigurationForKey(
            AppConfigConstKeys.UserSettingsKeys.AppMessaging.toString()
        )
        // toBoolean() is true only for the text true in any case, so a null or missing config
        // value leaves Braze disabled.
        if (isEnabled.toString().toBoolean()) {
            val moddedAllowedEvents = BrazeConfigList.getAllowedEventsList()

            val params = hashMapOf<String, String>()
            // Unlike convertBundleToParams, every value is turned into a string here, so a null
            // value becomes the text null.
            dataBundle?.keySet()?.forEach { key ->
                params[key] = dataBundle[key].toString()
            }

            TridentMainApplication.accountSession?.let { accountSession ->
                BrazeSender(accountSession, CredentialLogger)
                    .sendEvent(
                        segmentEventType = eventName,
                        eventProperties = params,
                        allowedEvents = moddedAllowedEvents,
                        debugMode = false
                    )
            }
        }

    }

    /**
     * Add sensor params to be sent with segment
     */
    private val eventToAddParams = listOf(
        "nfc_scan",
        "sensor_terminated",
        "sensor_error_streaming",
        "sensor_auth_failure"
    )

    /**
     * Writes straight into the given bundle and returns that same bundle; without an active sensor
     * only sensorState is set, to NotDetermined.
     */
    private fun addSensorParams(bundle: Bundle, eventName: String): Bundle {
        val applicationCore: ApplicationCore = AppCore
        val sensorVo = SensorRepository.findActiveSensor()
        val mSensorOptions = applicationCore.sensorState?.sensor
        if (sensorVo != null) {
            bundle.putString("serialNumber", sensorVo.serialNumber)
            bundle.putString("activationDate", convertDateTime(sensorVo.activationDateUTC.toString()))
            bundle.putString("productType", sensorVo.productType.toString())
            bundle.putString("puckGen", sensorVo.generation.toString())
            bundle.putString("firmwareVersion", sensorVo.fwVersion)
            // Worked example: wearDuration 100 and currentLifeCount 40 give (100 - 40) * 60 = 3600
            // as the timeRemaining string.
            if (mSensorOptions?.wearDuration != null) {
                bundle.putString(
                    "timeRemaining", ((mSensorOptions.wearDuration - sensorVo.currentLifeCount) * 60).toString()
                )
            }
            bundle.putString("sensorState", sensorVo.status.determineUpdatedState())
        } else {
            bundle.putString("sensorState", "NotDetermined")
        }
        return bundle
    }

    /**
     * Convert date format
     */
    private fun convertDateTime(dateTime: String): String {
        val dateFormat =
            DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH)
        // Expects text in the Date.toString() layout, such as a weekday, month name, day, time,
        // zone and year; any other layout makes parse throw, which ends addSensorParams and the
        // event() call.
        val parsedDate = dateFormat.parse(dateTime)
        // Month comes before day here, and HH prints 00 for the midnight hour.
        val outputFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            .withZone(ZoneOffset.UTC)
        return outputFormat.format(parsedDate)
    }

    /**
     * Helper function to determine SENSOR_STATE
     */
    private fun Int.determineUpdatedState(): String {
        // Both 3 and 5 map to Paired, and 1 and any value above 7 fall through to NotDetermined.
        val state = when (this) {
            0 -> "Manufacture"
            2 -> "InsertionDetection"
            3 -> "Paired"
            4 -> "TerminatedNormal"
            5 -> "Paired"
            6 -> "ErrorTerminated"
            7 -> "InsertionFailed"
            else -> "NotDetermined"
        }
        return state
    }

}

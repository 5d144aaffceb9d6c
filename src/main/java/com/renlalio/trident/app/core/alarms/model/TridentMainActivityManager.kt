/*
 * Keeps the main activity's navigation stage and a set of alarms-unavailable flags in one
 * process-wide object, stored through the preference service. The stage and the three DND flags
 * load lazily. The first get reads the preference, falls back to a default (Idle or false) when
 * nothing is stored, writes that default back, and caches it in memory. Each setter updates the
 * cache and the preference together. The agreement, sensor and expiry values have no cache and are
 * read from preferences on every get. The public var flags below them live in memory only and
 * start at false or null in each new process.
 */
package com.renlalio.trident.app.core.alarms.model

import com.renlalio.trident.app.frameworks.alarms.events.AMAlarmNotifyEvent
import com.renlalio.trident.app.frameworks.storage.preference.PreferenceService
import com.renlalio.trident.app.frameworks.storage.preference.set
import com.renlalio.trident.app.services.ServiceDirectory
import com.freestylelibre3.app.gb.R

object TridentMainActivityManager {

    /**
     * Stages the main activity can be asked to show; Idle is the default written to preferences
     * when no stage has been stored yet.
     */
    enum class TridentMainActivityStage {
        NavigateSignIn,
        NavigateHome,
        NavigateLogbook,
        NavigateAlarms,
        NavigateReportsDailyPatterns,
        NavigateReportsTimeInRanges,
        NavigateReportsLowGlucoseEvents,
        NavigateReportsAverageGlucose,
        NavigateReportsDailyGraph,
        NavigateReportsGMI,
        NavigateReportsSensorUsage,
        NavigateStartNewSensor,
        NavigateOrderSensor,
        NavigateConnectedApps,
        NavigateReminders,
        NavigateSettings,
        NavigateHelp,
        NavigateAbout,
        NavigateUnknown,
        Idle,
    }

    /**
     * Both values are resolved once, when this object is first accessed, so every property here
     * uses the preference service that existed at that moment.
     */
    private val serviceDirectory = ServiceDirectory.INSTANCE
    private val preferences: PreferenceService = serviceDirectory.storageService.preferences

    /**
     * A null cache means the preference has not been loaded yet; the matching getter fills it on
     * first read.
     */
    private var tridentMainActivityStageCache: TridentMainActivityStage? = null
    private var alarmsUnavailableDNDCache: Boolean? = null
    private var alarmsUnavailableDNDFirstCache: Boolean? = null
    /**
     * These four flags are plain in-memory fields with no preference backing, so they reset
     * whenever the process restarts.
     */
    var startOSCompatibilityFragmentFromTridentMainActivity = false
    var isOSCompatibilityRequestShouldNotBeFetched = false
    var isOSCompatibilityStatusUpdateNeeded = false
    var lastScreenValue: Class<*>? = null
    private var isAUDNDShowingCache: Boolean? = null

    /**
     * Only report menu ids are mapped; any other id falls to Idle, not NavigateUnknown. For
     * example, R.id.navigation_item_gmi gives NavigateReportsGMI, while a settings item id gives
     * Idle.
     */
    fun getMainActivityStageByReportMenuItemId(menuItemId: Int): TridentMainActivityStage {
        return when (menuItemId) {
            R.id.navigation_item_low_glucose -> TridentMainActivityStage.NavigateReportsLowGlucoseEvents
            R.id.navigation_item_sensor_usage -> TridentMainActivityStage.NavigateReportsSensorUsage
            R.id.navigation_item_time_in_ranges -> TridentMainActivityStage.NavigateReportsTimeInRanges
            R.id.navigation_item_average_glucose -> TridentMainActivityStage.NavigateReportsAverageGlucose
            R.id.navigation_item_daily_graph -> TridentMainActivityStage.NavigateReportsDailyGraph
            R.id.navigation_item_daily_patterns -> TridentMainActivityStage.NavigateReportsDailyPatterns
            R.id.navigation_item_gmi -> TridentMainActivityStage.NavigateReportsGMI
            else -> TridentMainActivityStage.Idle
        }
    }

    private const val PREFKEY_TRIDENT_MAIN_ACTIVITY_STAGE = "PREFKEY_TRIDENT_MAIN_ACTIVITY_STAGE"
    var tridentMainActivityStage: TridentMainActivityStage?
        get() {
            // Reading preferences only while the cache is null keeps repeated gets from hitting
            // storage.
            if (null == tridentMainActivityStageCache) {
                tridentMainActivityStageCache = preferences.read(
                    PREFKEY_TRIDENT_MAIN_ACTIVITY_STAGE,
                    TridentMainActivityStage::class.java,
                    null
                )
                // Persisting the Idle default means the next process start finds a stored stage
                // instead of null.
                if (null == tridentMainActivityStageCache) {
                    tridentMainActivityStageCache = TridentMainActivityStage.Idle
                    preferences[PREFKEY_TRIDENT_MAIN_ACTIVITY_STAGE] = tridentMainActivityStageCache
                }
            }

            return tridentMainActivityStageCache
        }
        set(value) {
            // The cache and the preference are written together so the getter's cached value
            // matches storage; if null is set, the cache empties and the next get reads
            // preferences again.
            tridentMainActivityStageCache = value
            preferences[PREFKEY_TRIDENT_MAIN_ACTIVITY_STAGE] = tridentMainActivityStageCache
        }

    private const val PREFKEY_ALARMS_UNAVAILABLE_DND = "PREFKEY_ALARMS_UNAVAILABLE_DND"
    var showAUDND: Boolean?
        get() {
            // Same lazy pattern as the stage, with false as the default.
            if (null == alarmsUnavailableDNDCache) {
                alarmsUnavailableDNDCache =
                    preferences.read(
                        PREFKEY_ALARMS_UNAVAILABLE_DND,
                        Boolean::class.javaObjectType,
                        null
                    )
                // The false default is written back so storage holds an explicit value after the
                // first read.
                if (null == alarmsUnavailableDNDCache) {
                    alarmsUnavailableDNDCache = false
                    preferences[PREFKEY_ALARMS_UNAVAILABLE_DND] = alarmsUnavailableDNDCache
                }
            }

            return alarmsUnavailableDNDCache
        }
        set(value) {
            alarmsUnavailableDNDCache = value
            preferences[PREFKEY_ALARMS_UNAVAILABLE_DND] = alarmsUnavailableDNDCache
        }

    private const val PREFKEY_ALARMS_UNAVAILABLE_DND_SHOWING = "PREFKEY_ALARMS_UNAVAILABLE_DND_SHOWING"
    var isAUDNDShowing: Boolean?
        get() {
            // Lazy load from preferences on first access, defaulting to false and persisting that
            // default when the key is absent.
            if (null == isAUDNDShowingCache) {
                isAUDNDShowingCache =
                    preferences.read(PREFKEY_ALARMS_UNAVAILABLE_DND_SHOWING, Boolean::class.javaObjectType, null)
                if (null == isAUDNDShowingCache) {
                    isAUDNDShowingCache = false
                    preferences[PREFKEY_ALARMS_UNAVAILABLE_DND_SHOWING] = isAUDNDShowingCache
                }
            }

            return isAUDNDShowingCache
        }
        set(value) {
            isAUDNDShowingCache = value
            preferences[PREFKEY_ALARMS_UNAVAILABLE_DND_SHOWING] = isAUDNDShowingCache
        }

    private const val PREFKEY_ALARMS_UNAVAILABLE_DND_FIRST = "PREFKEY_ALARMS_UNAVAILABLE_DND_FIRST"
    var alarmsUnavailableDNDFirst: Boolean?
        get() {
            // Lazy load with a persisted false default, matching the other DND flags.
            if (null == alarmsUnavailableDNDFirstCache) {
                alarmsUnavailableDNDFirstCache =
                    preferences.read(
                        PREFKEY_ALARMS_UNAVAILABLE_DND_FIRST,
                        Boolean::class.javaObjectType,
                        null
                    )
                if (null == alarmsUnavailableDNDFirstCache) {
                    alarmsUnavailableDNDFirstCache = false
                    preferences[PREFKEY_ALARMS_UNAVAILABLE_DND_FIRST] = alarmsUnavailableDNDFirstCache
                }
            }

            return alarmsUnavailableDNDFirstCache
        }
        set(value) {
            alarmsUnavailableDNDFirstCache = value
            preferences[PREFKEY_ALARMS_UNAVAILABLE_DND_FIRST] = alarmsUnavailableDNDFirstCache
        }

    private const val PREFKEY_AU_PHONE_WARNINGS_UPDATE = "PREFKEY_AU_PHONE_WARNINGS_UPDATE"
    /**
     * With no cache, every get reads preferences, and an unset key yields null rather than a
     * default, so callers must handle three states.
     */
    var alarmsUnavailablePhoneWarningsUpdate: Boolean?
        get() = preferences.read(
            PREFKEY_AU_PHONE_WARNINGS_UPDATE,
            Boolean::class.javaObjectType,
            null
        )
        set(phoneWarningsUpdate) {
            preferences[PREFKEY_AU_PHONE_WARNINGS_UPDATE] = phoneWarningsUpdate
        }

    private const val PREFKEY_AU_PRIVACY_NOTICE_UPDATE = "PREFKEY_AU_PRIVACY_NOTICE_UPDATE"
    /**
     * Uncached, like the phone-warnings flag, and it returns null while the key has never been
     * written.
     */
    var alarmsUnavailablePrivacyNoticeUpdate: Boolean?
        get() = preferences.read(
            PREFKEY_AU_PRIVACY_NOTICE_UPDATE,
            Boolean::class.javaObjectType,
            null
        )
        set(privacyNoticeUpdate) {
            preferences[PREFKEY_AU_PRIVACY_NOTICE_UPDATE] = privacyNoticeUpdate
        }

    private const val PREFKEY_AU_TERMS_OF_USE_UPDATE = "PREFKEY_AU_TERMS_OF_USE_UPDATE"
    /**
     * Uncached, and null when unset, so callers can tell "never set" apart from false.
     */
    var alarmsUnavailableTermsOfUseUpdate: Boolean?
        get() = preferences.read(
            PREFKEY_AU_TERMS_OF_USE_UPDATE,
            Boolean::class.javaObjectType,
            null
        )
        set(termsOfUseUpdate) {
            preferences[PREFKEY_AU_TERMS_OF_USE_UPDATE] = termsOfUseUpdate
        }

    private const val PREFKEY_SENSOR_READ_UPDATE = "PREFKEY_SENSOR_READ_UPDATE"
    /**
     * Unlike the nullable flags above, an absent value is turned into false here, so callers see
     * only two states.
     */
    var alarmsUnavailableSensorReadyUpdate: Boolean
        get() = preferences.read(PREFKEY_SENSOR_READ_UPDATE, Boolean::class.javaObjectType, null) ?: false
        set(sensorReadyUpdate) {
            preferences[PREFKEY_SENSOR_READ_UPDATE] = sensorReadyUpdate
        }

    private const val PREFKEY_AU_SENSOR_ENDED = "PREFKEY_AU_SENSOR_ENDED"
    /**
     * Stores a whole event object under one key; the getter asks preferences for an
     * AMAlarmNotifyEvent and returns null when none is stored.
     */
    var alarmsUnavailableSensorEnded: AMAlarmNotifyEvent?
        get() = preferences.read(
            PREFKEY_AU_SENSOR_ENDED,
            AMAlarmNotifyEvent::class.java,
            null
        )
        set(sensorEnded) {
            preferences[PREFKEY_AU_SENSOR_ENDED] = sensorEnded
        }

    private const val PREFKEY_ALARMS_UNAVAILABLE_SENSOR_EXPIRES =
        "PREFKEY_ALARMS_UNAVAILABLE_SENSOR_EXPIRES"
    /**
     * An absent value reads as 0, so a stored 0 and a missing key look the same to callers.
     */
    var alarmsUnavailableSensorExpires: Int
        get() = preferences.read(
            PREFKEY_ALARMS_UNAVAILABLE_SENSOR_EXPIRES,
            Int::class.javaObjectType,
            null
        ) ?: 0
        set(sensorExpires) {
            preferences[PREFKEY_ALARMS_UNAVAILABLE_SENSOR_EXPIRES] = sensorExpires
        }
}

/*
 * Holds app-wide constants: preference and intent keys, time spans in milliseconds, glucose limits
 * in mg/dL, database column name lists and alarm identifiers, plus one lookup that turns a country
 * code into a localized name. Nested objects, enums and interface companion objects group related
 * values, so callers reach them by qualified names such as
 * AppConstants.GlucoseThresholds.DANGER_LOW. The column arrays, the time-in-range bounds array and
 * the restricted-record map are each a single shared instance, so a change made through any of
 * them is seen by every reader. getCountryName is the only member that needs a Context, which it
 * uses to read string resources.
 */
package com.renlalio.trident.app.settings.constants

import android.content.Context
import com.renlalio.trident.app.services.sendTroubleshootingDataService.SendTroubleshootingDataService
import com.freestylelibre3.app.gb.R
import org.apache.commons.lang3.Range
import org.joda.time.Years

object AppConstants {

    /**
     * In milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, so one check per day.
     */
    const val AGREEMENT_CHECK_FREQUENCY = 86400000L
    /**
     * Preference key string rather than a value; the stored flag lives under this name.
     */
    const val PARENT_PASSWORD_VALIDATED = "parentPasswordValidated"
    const val INITIAL_ACCOUNT_CREATED_IS_MINOR = "INITIAL_ACCOUNT_CREATED_IS_MINOR"

    const val BLE_DISCONNECT_TIME = "BLE_DISCONNECT_TIME"
    /**
     * Five minutes in milliseconds (5 × 60,000), the same span as INVALID_GLUCOSE_READING_TIME.
     */
    const val SIGNAL_LOSS_THRESHOLD = 300000L
    /**
     * Divide a millisecond span by this to get minutes, e.g. SIGNAL_LOSS_THRESHOLD /
     * MILLISECONDS_PER_MINUTE = 5.
     */
    const val MILLISECONDS_PER_MINUTE = 60000L
    const val PATCH_EVENT_4011 = 4011
    /**
     * Key name, not a reading; the stored glucose value lives under this string.
     */
    const val CurrentGlucose = "CURRENT_GLUCOSE"

    const val SERVER_STATUS_KEY = "SERVER_STATUS_KEY"
    const val KEY_TRANSITION_STATE_PREFERENCE = "SENSOR_TRANSITION_SHOWN_STATE"

    const val WARMUP_REMAINING_MINUTES = "WARMUP_REMAINING_MINUTES"
    /**
     * The zero and twenty date keys pair with KEY_TRANSITION_STATE_PREFERENCE as separately stored
     * entries.
     */
    const val KEY_STATUS_ZERO_DATE_PREF = "STATUS_ZERO_PREF"
    const val KEY_STATUS_TWENTY_DATE_PREF = "STATUS_TWENTY_PREF"
    /**
     * A count of days, not milliseconds, unlike the other time values in this object.
     */
    const val TRANSITION_TEN_DAYS_THRESHOLD = 10
    /**
     * Defaults in mg/dL for the low and high alarms; GlucoseThresholds repeats the same 70 and
     * 250.
     */
    const val CONFIG_ALARM_GLUCOSE_LOW_VALUE = 70
    const val CONFIG_ALARM_GLUCOSE_HIGH_VALUE = 250
    /**
     * Readings under 40 or over 500 mg/dL fall outside this actionable span.
     */
    const val CONFIG_MINIMUM_ACTIONABLE_VALUE = 40 //mg/dL
    const val CONFIG_MAXIMUM_ACTIONABLE_VALUE = 500 //mg/dL
    /**
     * A lower upper bound than CONFIG_MAXIMUM_ACTIONABLE_VALUE (400 against 500), so code picking
     * between the two picks the cap.
     */
    const val CONFIG_MAXIMUM_ACTIONABLE_VALUE_IN_US = 400 //mg/dL

    const val ALARM_INSERT_FAIL_DETECTION = "ALARM_INSERT_FAIL_DETECTION"
    const val ALARM_REPLACE_SENSOR_DETECTION = "ALARM_REPLACE_SENSOR_DETECTION"
    const val ALARM_SENSOR_ENDED_DETECTION = "ALARM_SENSOR_ENDED_DETECTION"
    const val DISPLAY_VITAMINC_Dialog = "displayVitaminCDialog"
    const val TIME_PICKER = "time_picker"
    const val CALENDAR_PICKER = "calendar_picker"
    const val EDIT_LOG_BOOK = "editLogBook"
    /**
     * Five minutes in milliseconds, 300,000 = 5 × MILLISECONDS_PER_MINUTE.
     */
    const val INVALID_GLUCOSE_READING_TIME = 300000L

    /**
     * Expected character count of a sensor serial number; the constant name is spelled this way
     * and must be referenced as written.
     */
    const val LIBRE3_SENSOR_SERIAL_NUMBER_LEGNTH = 9

    const val SENSOR_ENDING_DATE = "SENSOR_ENDING_AT"
    const val SENSOR_ERROR_TERMINATION = "SENSOR_ERROR_TERMINATION"

    const val FILE = "file"

    const val LINKED_BLE_DISCONNECTED_RECORD_NUMBER = "LINKED_BLE_DISCONNECTED_RECORD_NUMBER"

    /**
     * The trailing comments say these keys cache values between screens; they name entries and
     * hold no data themselves.
     */
    const val USER_EMAIL_ID = "USER_EMAIL_ID" //cache user email id
    const val USER_IS_HOME_SCREEN = "USER_IS_HOME_SCREEN" //cache   if it was home screen

    /**
     * The string value differs from the constant name, so stored data is found under
     * "kQueueUploadRecordIdLimit", not under the constant's name.
     */
    const val UPLOAD_QUEUE_RECORDS_LIMIT = "kQueueUploadRecordIdLimit"

    const val ACTION_LOGBOOK_SOURCEPAGE = "LogBookSourcePage"

    const val RWE_STATUS = "rwe_status"

    // Prefkeys internal to debug drawer
    const val PREFKEY_DEBUG_DRAWER_MOCK_SERVER_OPTION_SELECTED = "PREFKEY_DEBUG_DRAWER_MOCK_SERVER_OPTION_SELECTED"
    const val PREFKEY_DEBUG_DRAWER_LABELING_SERVER_OPTION = "PREFKEY_DEBUG_DRAWER_LABELING_SERVER_OPTION"
    const val PREFKEY_DEBUG_DRAWER_NFC_ACTIVATION_OPTION_SELECTED = "PREFKEY_DEBUG_DRAWER_NFC_ACTIVATION_OPTION_SELECTED"
    const val PREFKEY_DEBUG_DRAWER_APP_STOPPED_ALARM_OPTION = "PREFKEY_DEBUG_DRAWER_APP_STOPPED_ALARM_OPTION"

    const val PREF_UNIQUE_ID = "PREF_UNIQUE_ID"

    const val ANALYTICS_OLD_USER = "oldUser"
    const val ANALYTICS_NEW_USER = "newUser"
    const val ANALYTICS_FLOW_TYPE = "analyticsFlowType"
    const val PREFKEY_UDO_LOG_STATUS = "PREFKEY_UDO_LOG_STATUS"

    /**
     * The three account strings below are distinct values for signed in, signed out and no account
     * at all.
     */
    const val LAST_USER_ACCOUNT_ID = "LAST_USER_ACCOUNT_ID"
    const val ACCOUNT_USER_SIGNED_IN = "accountUser_SignedIn"
    const val ACCOUNT_USER_SIGNED_OUT = "accountUser_SignedOut"
    const val ACCOUNTLESS_USER = "accountless"

    /**
     * Bounds built with Range.between include both ends, so 0.0 and 400.0 grams both pass
     * contains.
     */
    object ServingRanges {
        /**
         * Serving sizes step by half a gram, e.g. 10.0, 10.5, 11.0 up to 15.0 within
         * validRangeServingGrams.
         */
        const val SERVING_GRAMS_INCREMENT = 0.5f
        val validRangeGrams = Range.between(0.0, 400.0)
        /**
         * Typed as Float, unlike the Double ranges around it, so values tested against it must be
         * Float.
         */
        val validRangeServingGrams = Range.between(10.0f, 15.0f)

        val validRangeServings = Range.between(0.0, 40.0)

        /**
         * Accepts digits, then optionally one separator (period, comma or the Arabic decimal sign)
         * and at most one digit: "12.5" and "12," match, "1.25" does not, and the empty string
         * matches.
         */
        const val INSULIN_UNITS_TEXT_FORMAT = "^\\d*([.,٫]\\d?)?$"
    }

    // drawer options
    enum class NfcActivationMode(private val title: String) {
        /**
         * The title strings are private and used nowhere in the shown code; the constant names
         * identify the option.
         */
        DEFAULT("Default"), FAIL_FIRST("NFC Activation - Fail First"), FAIL_ALWAYS("NFC Activation - Fail Always");
    }

    enum class SnoozeOption(private val title: String) {
        /**
         * The numbers in the titles are minutes of snooze.
         */
        DEFAULT("Default"), IGNORE_5("Ignore 5 Min"), IGNORE_20("Ignore 20 Min");
    }

    enum class Environment2(rawValue: String) {
        /**
         * The raw strings are constructor arguments only and are not kept as properties.
         */
        DEFAULT("Default"), DEVELOPMENT("Development"), INTEGRATION("Integration"), PREPROD("PreProduction"), PRODUCTION("Production");
    }

    enum class AlarmEventType(val rawValue: Int) {
        /**
         * Codes run 1 to 5 in declaration order; rawValue is public so callers can map a stored
         * Int back to a constant.
         */
        ScanError(1), IncompatibleSensor(2), ReplaceSensor(3), SensorEnded(4), SensorNotYours(5);
    }

    /**
     * Each public getter returns the same private array instance on every call, so writing into a
     * returned array changes it for all later readers.
     */
    object DatabaseColumns {

        val alarmDetailEntity: Array<String>
            get() = AlarmDetailEntity

        val alarmConfigEntityCols: Array<String>
            get() = AlarmConfigEntityCols
        val noteElementEntityCols: Array<String>
            get() = NoteElementEntityCols
        val notesEntityCols: Array<String>
            get() = NotesEntityCols
        val sensorEventEntityCols: Array<String>
            get() = SensorEventEntityCols
        val uploadQueueRecordEntityCols: Array<String>
            get() = UploadQueueRecordEntityCols
        val reminderEntityCols: Array<String>
            get() = ReminderEntityCols
        val appConfigEntityCols: Array<String>
            get() = AppConfigEntityCols
        val appEventEntityCols: Array<String>
            get() = AppEventEntityCols
        val sensorEntityCols: Array<String>
            get() = SensorEntityCols
        val glucoseReadingEntityCols: Array<String>
            get() = GlucoseReadingEntityCols
        val sequenceEntityCols: Array<String>
            get() = SequenceEntityCols

        /**
         * Column names for alarm detail records, listed in the order given.
         */
        private val AlarmDetailEntity =
            arrayOf("id", "lifeCount", "recordNumber", "timestampUTC", "alarmType", "isCleared", "isDismissed", "isInEpisode", "isPresented", "isUserCleared", "isUserDismissed", "isAutoDismissed", "repeatCount")
        private val AlarmConfigEntityCols =
            arrayOf("id", "alarmType", "enabled", "threshold", "soundType", "soundSetting", "tolerance", "f_high", "overrideDND")
        private val UploadQueueRecordEntityCols = arrayOf("id", "recordNumber", "recordType")
        private val NoteElementEntityCols =
            arrayOf("id", "noteType", "subType", "noteValue", "servingSize")
        private val NotesEntityCols = arrayOf("id", "timestampUTC", "timestampLocal", "timeZone", "glucoseReading", "noteElements", "isDeleted")
        private val SensorEventEntityCols =
            arrayOf("id", "sensor", "lifeCount", "timestampUTC", "eventCode", "eventValue")
        private val ReminderEntityCols =
            arrayOf("id", "reminderType", "enabled", "reminderCode", "repeatType", "intervalMillis", "intervalType", "createdTime", "alarmFiringTime", "timeZone")
        private val AppConfigEntityCols =
            arrayOf("configName", "id", "configType", "configValue", "source")
        private val AppEventEntityCols =
            arrayOf("id", "eventType", "timestampUTC", "timeZone", "eventParams", "eventData", "display")
        private val SensorEntityCols =
            arrayOf("id", "serialNumber", "sensorUID", "productType", "localization", "generation", "hwVersion", "swVersion", "fwVersion", "activationDateUtc", "blePIN", "warmupDuration", "wearDuration", "currentLifeCount", "lastHistoricReading", "status", "factoryData")
        /**
         * The strings "notes" and the extended flag columns appear in more than one place in this
         * list, so a lookup by name may match more than one index.
         */
        private val GlucoseReadingEntityCols = arrayOf(
            "compositeKey",
            "notes",
            "extendedUDOflag",
            "id",
            "sensor",
            "lifeCount",
            "timestampUTC",
            "timeZone",
            "currentGlucose",
            "uncappedGlucose",
            "historicGlucose",
            "resultRange",
            "trend",
            "rateOfChange",
            "historicDqFlag",
            "actionable",
            "sensorCondition",
            "esaDuration",
            "alarmPresentFlag",
            "alarmRemoveFlag",
            "alarmEpisodeFlag",
            "glycemicAlarmStatus",
            "projectedGlucose",
            "notes",
            "temperature",
            "rawData",
            "extendedUDOFlag",
            "rssi",
            "isWarmup",
            "viewed"
        )
        /**
         * One id column, then one next-id column for each entity kind.
         */
        private val SequenceEntityCols = arrayOf(
            "id",
            "nextSensorId",
            "nextGlucoseReadingId",
            "nextSensorEventId",
            "nextNoteId",
            "nextNoteElementId",
            "nextAppConfigId",
            "nextAppEventId",
            "nextAlarmConfigId",
            "nextReminderId",
            "nextUploadQueueId"
        )
    }

    /**
     * Constants sit in the interface's companion object, so they are read as
     * GlucoseThresholds.NAME without an instance.
     */
    interface GlucoseThresholds {
        companion object {

            const val ALARM_GLUCOSE_HIGH_VALUE = 250
            const val ALARM_GLUCOSE_LOW_VALUE = 70
            const val DEFAULT_TARGET_MIN_70 = 70
            const val DEFAULT_TARGET_MAX = 250
            const val MINIMUM_ACTIONABLE_VALUE = 40
            const val MAXIMUM_ACTIONABLE_VALUE = 500
            const val WARNING_ICON_TYPE: String = "WARNING_ICON_TYPE"
            /**
             * Marker returned or stored when no valid threshold exists.
             */
            const val INVALID = -1
            const val SENSOR_MIN = 40
            const val SENSOR_MAX = 500
            const val ALLOWED_TARGET_MIN = 70
            // We use 180 as absolute max value, which may be different default value (DEFAULT_TARGET_MAX)
            const val ALLOWED_TARGET_MAX = 180
            /**
             * DANGER_LOW 54 and DANGER_HIGH 250 bound the outer bands of the time-in-range split.
             */
            const val DANGER_LOW = 54
            const val DANGER_HIGH = 250
            const val NAN = "NAN"
            /**
             * Returns the same IntArray each time, so edits by one caller are visible to every
             * other.
             */
            val timeInRangesDefaultBounds
                get() = TIME_IN_RANGES_DEFAULT_BOUNDS

            /**
             * Resolves to 54, 70, 180, 250, 250, giving bands below 54, 54 to 70, 70 to 180, 180
             * to 250 and above 250; referencing DEFAULT_TARGET_MAX_180 before its declaration
             * works because it is a compile-time const.
             */
            private val TIME_IN_RANGES_DEFAULT_BOUNDS = intArrayOf(
                DANGER_LOW,
                DEFAULT_TARGET_MIN_70,
                DEFAULT_TARGET_MAX_180,
                DANGER_HIGH,
                DANGER_HIGH
            )
            /**
             * Extra mg/dL added around the graph's plotted range.
             */
            const val GRAPH_PADDING_MGDL = 10.0f
            const val DEFAULT_TARGET_MIN = 180
            const val DEFAULT_TARGET_MAX_180 = 180
            /**
             * Text shown for readings outside the sensor range, below SENSOR_MIN and above
             * SENSOR_MAX respectively.
             */
            const val kOutOfRangeLo = "LO"
            const val kOutOfRangeHi = "HI"
        }
    }

    interface AlarmTags {
        companion object {
            /**
             * Readable from outside but assignable only inside this companion object because of
             * the private setter.
             */
            var SEND_LOGS_FAILED_TAG = "SendLogsFailed"
                private set
            private var SENSOR_EXPIRED_TAG = "SensorExpired"
            private var TIMER_EXPIRATION_TAG = "TimerExpiration"
            private var ALARMS_UNAVAILABLE_TAG = "AlarmsUnavailable"
        }
    }

    interface AlarmKeys {
        companion object {
            /**
             * Each key has a private setter, so code outside AlarmKeys can read but not reassign
             * it.
             */
            var SIGNAL_LOSS_ALARM = "signalLossAlarm"
                private set
            var HIGH_GLUCOSE_ALARM = "highGlucoseAlarm"
                private set
            var FIXED_LOW_GLUCOSE_ALARM = "fixedLowGlucoseAlarm"
                private set
            var LOW_GLUCOSE_ALARM = "lowGlucoseAlarm"
                private set
            private var ERRORS = "errors"
        }
    }

    /**
     * Runtime retention keeps the annotation visible to reflection; the action strings live in its
     * companion object.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class IntentActions {
        companion object {
            private var REMINDER_EXPIRED = "com.freestylelibre3.app.gb.action.REMINDER_EXPIRED"

            private var REMINDER_SET_ALARM =
                "com.freestylelibre3.app.gb.action.REMINDER_SET_ALARM"

            /**
             * Broadcast action string; senders and receivers must use the same exact value for
             * matching intent filters.
             */
            var SENSOR_ALARM = "com.freestylelibre3.app.gb.action.SENSOR_ALARM"
                private set

            private var SENSOR_ACTIVATED = "com.freestylelibre3.app.gb.action.SENSOR_ACTIVATED"

            /**
             * Public readers, private writers, like SENSOR_ALARM above.
             */
            var ALARM_SERVICE_CHECK =
                "com.freestylelibre3.app.gb.action.ALARM_SERVICE_CHECK"
                private set

            var ALARM_APP_NOT_RUNNING =
                "com.freestylelibre3.app.gb.action.ALARM_APP_NOT_RUNNING"
                private set
        }
    }

    /**
     * Joda-Time period of 50 years, exposed read-only through defaultAge.
     */
    private val DEFAULT_AGE: Years = Years.years(50)

    val defaultAge: Years
        get() = DEFAULT_AGE

    /**
     * Matches the code after uppercase(), which ignores the device locale, so "gb" and "GB" both
     * give the GB resource string; each branch returns immediately.
     */
    fun getCountryName(context: Context, countryCode: String): String {
        when (countryCode.uppercase()) {
            "CA" -> return context.getString(R.string.countryName_CA)
            "CN" -> return context.getString(R.string.countryName_CN)
            "NZ" -> return context.getString(R.string.countryName_NZ)
            "TW" -> return context.getString(R.string.countryName_TW)
            "US" -> return context.getString(R.string.countryName_US)
            "AT" -> return context.getString(R.string.countryName_AT)
            "AU" -> return context.getString(R.string.countryName_AU)
            "BH" -> return context.getString(R.string.countryName_BH)
            "BY" -> return context.getString(R.string.countryName_BY)
            "DE" -> return context.getString(R.string.countryName_DE)
            "DK" -> return context.getString(R.string.countryName_DK)
            "FI" -> return context.getString(R.string.countryName_FI)
            "FR" -> return context.getString(R.string.countryName_FR)
            "GR" -> return context.getString(R.string.countryName_GR)
            "IE" -> return context.getString(R.string.countryName_IE)
            "IT" -> return context.getString(R.string.countryName_IT)
            "KW" -> return context.getString(R.string.countryName_KW)
            "NL" -> return context.getString(R.string.countryName_NL)
            "NO" -> return context.getString(R.string.countryName_NO)
            "OM" -> return context.getString(R.string.countryName_OM)
            "QA" -> return context.getString(R.string.countryName_QA)
            "SA" -> return context.getString(R.string.countryName_SA)
            "SE" -> return context.getString(R.string.countryName_SE)
            "CH" -> return context.getString(R.string.countryName_CH)
            "AR" -> return context.getString(R.string.countryName_AR)
            "BR" -> return context.getString(R.string.countryName_BR)
            "GB" -> return context.getString(R.string.countryName_GB)
            "RU" -> return context.getString(R.string.countryName_RU)
            "TH" -> return context.getString(R.string.countryName_TH)
            "AE" -> return context.getString(R.string.countryName_AE)
            "AG" -> return context.getString(R.string.countryName_AG)
            "AZ" -> return context.getString(R.string.countryName_AZ)
            "BE" -> return context.getString(R.string.countryName_BE)
            "BS" -> return context.getString(R.string.countryName_BS)
            "BW" -> return context.getString(R.string.countryName_BW)
            "BZ" -> return context.getString(R.string.countryName_BZ)
            "CL" -> return context.getString(R.string.countryName_CL)
            "CO" -> return context.getString(R.string.countryName_CO)
            "CR" -> return context.getString(R.string.countryName_CR)
            "CY" -> return context.getString(R.string.countryName_CY)
            "DO" -> return context.getString(R.string.countryName_DO)
            "DZ" -> return context.getString(R.string.countryName_DZ)
            "EC" -> return context.getString(R.string.countryName_EC)
            "ES" -> return context.getString(R.string.countryName_ES)
            "HK" -> return context.getString(R.string.countryName_HK)
            "IL" -> return context.getString(R.string.countryName_IL)
            "IS" -> return context.getString(R.string.countryName_IS)
            "JO" -> return context.getString(R.string.countryName_JO)
            "JP" -> return context.getString(R.string.countryName_JP)
            "KR" -> return context.getString(R.string.countryName_KR)
            "KZ" -> return context.getString(R.string.countryName_KZ)
            "LB" -> return context.getString(R.string.countryName_LB)
            "LU" -> return context.getString(R.string.countryName_LU)
            "MT" -> return context.getString(R.string.countryName_MT)
            "MX" -> return context.getString(R.string.countryName_MX)
            "MY" -> return context.getString(R.string.countryName_MY)
            "PE" -> return context.getString(R.string.countryName_PE)
            "PA" -> return context.getString(R.string.countryName_PA)
            "PL" -> return context.getString(R.string.countryName_PL)
            "PT" -> return context.getString(R.string.countryName_PT)
            "SG" -> return context.getString(R.string.countryName_SG)
            "TR" -> return context.getString(R.string.countryName_TR)
            "TT" -> return context.getString(R.string.countryName_TT)
            "UY" -> return context.getString(R.string.countryName_UY)
            "VE" -> return context.getString(R.string.countryName_VE)
            "ZA" -> return context.getString(R.string.countryName_ZA)
            "ZW" -> return context.getString(R.string.countryName_ZW)
        }
        // Any code not in the list, including an empty string, falls through to here, so callers
        // get an empty name rather than an exception.
        return ""
    }

    // Encrypted one-step key (placeholder bytes)
    val oneStepKeyEncrypted = SendTroubleshootingDataService.byteArrayOfInts(
        0x00,
    )

    // App config entries whose records are restricted, keyed by entity and column
    val restrictedRecordMap: HashMap<String, HashMap<String, List<String>>> = hashMapOf(
        "appConfigEntity" to hashMapOf(
            "configName" to listOf(
                "appRegistrationNumber",
                "_libreviewUserTokenKey_",
                "_libreviewAccountIdKey_",
                "_libreviewDidAcceptCRMAgreement_",
                "_libreviewFirstNameKey_",
                "_libreviewLastNameKey_",
                "_libreviewGuardianFirstNameKey_",
                "_libreviewGuardianLastNameKey_",
                "_libreviewUserNameKey_",
                "_libreviewDateOfBirthKey_",
                "_libreviewEmailKey_",
                "_libreviewCountryKey_",
                "_libreviewUserNameKey_",
                "_libreviewAccountIdKey_",
                "_libreviewMinorRuleKey_",
                "_libreviewTransitionableSensorSerialNumberKey_",
                "installationId",
                "overriddenSerialNumberKey",
                "_libreviewCultureKey_",
                "_libreviewTimezoneKey_",
                "_libreviewDomainDataKey_",
                "_libreviewConsentsKey_",
                "_libreviewLastloginAccountIdKey_"
            )
        )
    )

}

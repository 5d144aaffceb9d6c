/*
 * Holds the string constants used as keys and values when analytics are reported; nothing here
 * sends anything, callers just refer to them by name. Every member is a const val, so each value
 * is copied into its call sites at compile time and a change takes effect only where that code is
 * rebuilt.
 */
package com.renlalio.trident.app.services.analytics.parameters

/*
* Parameters used in analytics reporting
*/
object AnalyticsParameters {
    const val ACCOUNT_CREATION_SUCCESS = "account_creation_success"
    const val ACCOUNT_PASSWORD = "account_password"
    const val ACCOUNT_SETTINGS = "account_settings"
    /**
     * ANALYTICS is joined with the two constants below at compile time.
     * ANALYTICS_DID_VIEW_COMPATIBILITY therefore reads "Analytics: Send Event:
     * didView_compatibility with parameters as ", and any text appended after it follows that
     * trailing space.
     */
    const val ANALYTICS= "Analytics: "
    const val ANALYTICS_DID_VIEW_COMPATIBILITY = ANALYTICS  + "Send Event: didView_compatibility" + " with parameters as "
    const val ANALYTICS_LIBREVIEW_ACCOUNT_REQUIRED = ANALYTICS + "Send Event: libreview_account_required" + " with parameters as "
    const val ANONYMOUS = "anonymous"
    /**
     * This value ends with a space, as do DESCRIPTION, ERROR_CODE, LIFE_COUNT, TIME_UTC and TYPE.
     * The space is part of the string, so anything matching on these values must include it.
     */
    const val APP_ERROR = "app_error "
    const val APP_ERROR_REASON = "app_error_reason"
    /**
     * APP_USE_COMPATIBILITY and APP_USE hold the same string, so reported data cannot show which
     * of the two constants was used.
     */
    const val APP_USE_COMPATIBILITY = "app_use"
    const val APP_USE= "app_use"
    /**
     * CLOSE_REQD and NFC_CLOSE both hold "close" and cannot be told apart once reported.
     */
    const val CLOSE_REQD = "close"
    const val COMPATIBLE = "compatible"
    const val CONNECTED_APPS = "connected_apps"
    const val CREATE_ACCOUNT_REQD = "create account"
    const val CREATE_NEW_ACCOUNT = "create new account"
    const val CREATE_ACCOUNT_TYPE =  "create_an_account_type"
    const val DESCRIPTION = "description "
    /**
     * Unlike the lower-case snake_case values around it, this one has capitals, a space and an
     * apostrophe, and it is sent exactly as written.
     */
    const val DONT_ALLOW = "Don't allow"
    const val ERROR_CODE = "errorCode "
    const val EXISTING = "existing"
    const val EXIT = "exit"
    /**
     * TRUE, FALSE, ON and OFF are upper-case strings, not Booleans, so they are compared and
     * reported as text.
     */
    const val FALSE = "FALSE"
    const val FIRST_START_COMPATIBILITY = "first_start"
    const val FSL3 = "FSL3"
    const val HELP_COMPATIBILITY = "help"
    const val HOME_ALARMS_UNAVAILABLE_BANNER = "home_screen"
    const val INCOMPATIBLE = "incompatible"
    const val LIFE_COUNT = "lifeCount "
    const val LIBREVIEW = "LibreView"
    const val MENU_ALARMS_UNAVAILABLE_BANNER = "alarms_menu"
    const val NEW = "new"
    const val NFC_CLOSE = "close"
    const val NFC_CONNECT = "connect"
    const val NFC_DURATION_IN_MS = "durationMillis"
    const val NFC_SCAN_SENSOREXPIRED = "sensor_expired"
    const val NFC_SCAN_SUCCESS = "nfc_success"
    const val NFC_SCAN = "nfc_scan"
    const val NFC_TRANSCEIVE_FAIL = "transceiveFail"
    const val NFC_TRANSCEIVE_SUCCESS = "transceiveSuccess"
    const val NFC_TRANSCEIVE_WRONG_LENGTH_COUNT = "transceiveWrongLengthCount"
    const val NONE = "none"
    const val NS_DUPLICATE_PROFESSIONAL_ACCOUNT = "ns_duplicate_professional_account"
    const val NS_DUPLICATE_USER = "ns_duplicate_user"
    const val NS_INVALID_DEVICE = "ns_invalid_device"
    const val NS_INVALID_PASSWORD = "ns_invalid_password"
    const val NS_INVALID_REGISTRATION = "ns_invalid_registration"
    const val NS_INVALID_TOKEN = "ns_invalid_token"
    const val NS_INVALID_USER_NAME = "ns_invalid_user_name"
    const val NS_INVALID_USER = "ns_invalid_user"
    const val NS_UNREACHABLE = "ns_unreachable"
    const val OFF = "OFF"
    const val ON = "ON"
    const val ORIGIN = "origin"
    const val OTHER_ERROR = "other_error"
    const val PASSWORD_MATCH_ERROR = "password_match_error"
    const val PASSWORD_REQ_ERROR = "password_requirements_error"
    const val RETURNING = "returning"
    const val RWE_OPT_IN = "rwe_opt_in"
    const val RWE_PREVIOUS = "rwe_previous"
    const val SENSOR_INACTIVE = "sensor_became_inactive"
    const val SENSOR_NOT_STARTED = "sensor_not_started"
    const val SIGN_IN_REQD = "sign in"
    const val STATUS = "status"
    const val SUCCESS = "success"
    const val TIME_UTC = "timestamp "
    const val TOGGLED_TO = "toggled_to"
    const val TRUE = "TRUE"
    const val TYPE = "type "
    const val UNTESTED = "untested"
    const val USER_TYPE = "user_type"

}// AnalyticsParameters

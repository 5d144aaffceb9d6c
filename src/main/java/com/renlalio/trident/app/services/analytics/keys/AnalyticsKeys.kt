/*
 * Holds the text for analytics event keys, grouped into nested enums by screen or feature, with
 * each constant carrying its string in key. The outer enum has no constants of its own and serves
 * only as a namespace, so callers write references such as AnalyticsKeys.Menu.Home.key. These are
 * plain data. The string in key, not the constant name, is the value a caller gets, and the two
 * often differ.
 */
package com.renlalio.trident.app.services.analytics.keys

enum class AnalyticsKeys {
    /**
     * The lone semicolon ends an empty entry list. Kotlin needs it before the nested declarations
     * that follow, and it leaves AnalyticsKeys with no instances.
     */
    ;

    /**
     * Every value here is didPress_hamburger_ followed by the drawer item name.
     */
    enum class Menu(val key: String) {
        SignIn("didPress_hamburger_signin"),
        Home("didPress_hamburger_home"),
        Logbook("didPress_hamburger_logbook"),
        Alarms("didPress_hamburger_alarms"),
        Share("didPress_hamburger_share"),
        Help("didPress_hamburger_help"),
        Reminders("didPress_hamburger_reminders"),
        Settings("didPress_hamburger_settings"),
        About("didPress_hamburger_about"),
        StartNewSensor("didPress_hamburger_startNewSensor")
    }

    /**
     * The edit entries drop the word Create from their text. For example, TimerCreateEditDone
     * holds didPress_timer_edit_done, so match on the string rather than the constant name.
     */
    enum class ReminderTimer(val key: String) {
        AddReminder("didPress_addReminder"),
        AlarmCreateDone("didPress_alarm_create_done"),
        AlarmCreateCancel("didPress_alarm_create_cancel"),
        ToggleAlarm("didToggle_Alarm"),
        TimerCreateDone("didPress_timer_create_done"),
        TimerCreateCancel("didPress_timer_create_cancel"),
        TimerCreateEditDone("didPress_timer_edit_done"),
        TimerCreateEditCancel("didPress_timer_edit_cancel"),
        ToggleScanSensor("didToggle_scanSensor")
    }

    enum class Others(val key: String) {
        HowToApplyNewSensor("didPress_howToApplyNewSensor"),
        HowToScanNewSensor("didPress_howToScanNewSensor"),
        NewlyAssociatedDevice("didPress_newlyAssociatedDevice")
    }

    /**
     * Press actions use the didPress_addNote_ prefix, while the NoteType entries use
     * didAddNoteType_ plus the lowercase type. For example, NoteTypeFastInsulin gives
     * didAddNoteType_fastinsulin.
     */
    enum class Notes(val key: String) {
        AddNote("didPress_addNote_add"),
        AddNoteDone("didPress_addNote_done"),
        AddNoteCancel("didPress_addNote_cancel"),
        AddNoteDelete("didPress_addNote_delete"),
        EditNoteFromPopup("didPress_addNote_editFromPopup"),
        NoteTypeFood("didAddNoteType_food"),
        NoteTypeFastInsulin("didAddNoteType_fastinsulin"),
        NoteTypeSlowInsulin("didAddNoteType_slowinsulin"),
        NoteTypeExercise("didAddNoteType_exercise"),
        NoteTypeComment("didAddNoteType_comment")
    }

    /**
     * These share the hamburger prefix with Menu. TimeInRanges carries the text timeInTarget, so
     * the constant name and the key differ.
     */
    enum class ReportsMenu(val key: String) {
        DailyPatterns("didPress_hamburger_dailyPatterns"),
        TimeInRanges("didPress_hamburger_timeInTarget"),
        LowGlucoseEvents("didPress_hamburger_lowGlucoseEvents"),
        AverageGlucose("didPress_hamburger_averageGlucose"),
        DailyGraph("didPress_hamburger_dailyGraph"),
        SensorUsage("didPress_hamburger_sensorUsage"),
        GMI("didPress_hamburger_GMI")
    }

    /**
     * Each report gets didPress_reports_share_ plus its name, and ReportsInfo below follows the
     * same pattern with didPress_reports_info_. Here the constant names say TimeInTarget, matching
     * their text.
     */
    enum class ReportsShare(val key: String) {
        DailyPatterns_Share("didPress_reports_share_dailyPatterns"),
        TimeInTarget_Share("didPress_reports_share_timeInTarget"),
        LowGlucoseEvents_Share("didPress_reports_share_lowGlucoseEvents"),
        AverageGlucose_Share("didPress_reports_share_averageGlucose"),
        DailyGraph_Share("didPress_reports_share_dailyGraph"),
        SensorUsage_Share("didPress_reports_share_sensorUsage"),
        GMI_Share("didPress_reports_share_GMI")
    }

    enum class ReportsInfo(val key: String) {
        DailyPatterns_Info("didPress_reports_info_dailyPatterns"),
        TimeInTarget_Info("didPress_reports_info_timeInTarget"),
        LowGlucoseEvents_Info("didPress_reports_info_lowGlucoseEvents"),
        AverageGlucose_Info("didPress_reports_info_averageGlucose"),
        DailyGraph_Info("didPress_reports_info_dailyGraph"),
        SensorUsage_Info("didPress_reports_info_sensorUsage"),
        GMI_Info("didPress_reports_info_GMI")
    }

    /**
     * Unlike the other report groups, LowGlucoseEvents here maps to lowGlucose rather than
     * lowGlucoseEvents.
     */
    enum class ReportsDown(val key: String) {
        DailyPatterns("didPress_reportsDropDown_dailyPatterns"),
        TimeInRanges("didPress_reportsDropDown_timeInTarget"),
        LowGlucoseEvents("didPress_reportsDropDown_lowGlucose"),
        AverageGlucose("didPress_reportsDropDown_averageGlucose"),
        DailyGraph("didPress_reportsDropDown_dailyGraph"),
        SensorUsage("didPress_reportsDropDown_sensorUsage"),
        GMI("didPress_reportsDropDown_GMI")
    }

    /**
     * One button press key sits beside event keys that have no didPress_ prefix, such as
     * scan_event and sensor_expired.
     */
    enum class Sensor(val key: String) {
        OrderSensor("didPress_order_sensor"),
        SCAN_EVENT("scan_event"),
        SENSOR_EXPIRED("sensor_expired"),
        SCAN_RESULTS_IN_STARTING_SENSOR("scan_results_in_starting_sensor")
    }

    /**
     * ProductInsert, PhoneWarnings, HIPAA and OSCompatibility use the did_press_help_ spelling
     * instead of didPress_help_. Because of this, these keys cannot be rebuilt from a single
     * prefix.
     */
    enum class Help(val key: String) {
        HowToApplyASensor("didPress_help_howToApplyASensor"),
        HowToScanASensor("didPress_help_howToScanASensor"),
        GlucoseReadings("didPress_help_glucoseReadings"),
        AlarmsHelp("didPress_help_alarms"),
        QuickStartGuide("didPress_help_quickStartGuide"),
        QuickReferenceGuide("didPress_help_quickReferenceGuide"),
        ProductInsert("did_press_help_product_insert"),
        SafetyInformation("didPress_help_safetyInformation"),
        UsersManual("didPress_help_usersManual"),
        PhoneWarnings("did_press_help_phoneWarnings"),
        CompatibleSensors("didPress_help_compatibleSensors"),
        EventLog("didPress_help_eventLog"),
        TermsOfUse("didPress_help_termsOfUse"),
        PrivacyNotice("didPress_help_privacyNotice"),
        HIPAA("did_press_help_HIPAA"),
        OSCompatibility("did_press_help_compatibility")
    }

    /**
     * Covers toggles, row presses, tutorial swipes and threshold save or cancel. The three Switch
     * entries carry bare names such as low_glucose_alarm with no action prefix.
     */
    enum class AlarmsConfigurations(val key: String) {
        ToggleLowGlucoseAlarm("didToggle_low_glucose_alarm"),
        ToggleHighGlucoseAlarm("didToggle_high_glucose_alarm"),
        ToggleSignalLossAlarm("didToggle_signal_loss_alarm"),
        LowGlucoseAlarm("didPress_lowGlucoseAlarm"),
        HighGlucoseAlarm("didPress_highGlucoseAlarm"),
        SignalLossAlarm("didPress_signalLossAlarm"),
        LearnMore("didPress_learnMore"),
        SlideToNextAlarmsTutorialScreen("didSlideToNextAlarmsTutorialScreen"),
        SlideToPreviousAlarmsTutorialScreen("didSlideToPreviousAlarmsTutorialScreen"),
        CompleteAlarmsTutorial("didCompleteAlarmsTutorial"),
        HighGlucoseAlarmThreshold("didPress_highGlucoseAlarmThreshold"),
        LowGlucoseAlarmThreshold("didPress_lowGlucoseAlarmThreshold"),
        CancelLowGlucoseAlarmThreshold("didPress_CancelLowGlucoseAlarmThreshold"),
        CancelHighGlucoseAlarmThreshold("didPress_CancelHighGlucoseAlarmThreshold"),
        SaveLowGlucoseAlarmThreshold("didPress_SaveLowGlucoseAlarmThreshold"),
        SaveHighGlucoseAlarmThreshold("didPress_SaveHighGlucoseAlarmThreshold"),
        LowGlucoseAlarmSwitch("low_glucose_alarm"),
        HighGlucoseAlarmSwitch("high_glucose_alarm"),
        SignalLossAlarmSwitch("signal_loss_alarm")
    }

    enum class AlarmUpdates(val key: String) {

        ViewCompatibility("didView_compatibility"),
        AlarmsUnavailableBanner("didTap_AlarmsUnavailableBanner")
    }

    /**
     * Consent and account flow keys, plus the sign-out press.
     */
    enum class MissingLink(val key: String) {
        ConsentOnboarding("consent_onboarding"),
        AccountCreation("account_creation"),
        LibreViewAccountRequired("libreview_account_required"),
        SignOut("didPress_signOut")
    }

    /**
     * Each of these four keys is identical to its constant name, so the name and the key give the
     * same text.
     */
    enum class AuthFailureType(val key: String){
        FSLLAuthFailure("FSLLAuthFailure"),
        LVAuthFailure("LVAuthFailure"),
        BLEAuthFailure("BLEAuthFailure"),
        SensorAuthFailure("SensorAuthFailure")
    }
}

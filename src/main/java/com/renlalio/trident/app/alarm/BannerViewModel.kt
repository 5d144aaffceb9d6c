/*
 * Holds the current glucose banner reading and derives from it the text, icons, colours and
 * visibility flags that the alarm banner and notifications show. The reading itself lives in
 * HomeScreenState, so every instance reads and mutates one shared BannerReading.
 * updateFromReading, updateFromCurrentGlucose and setEditReading fill that object from a stored
 * entity or a live reading. They set two error fields: otherError for link or reading problems and
 * error for sensor conditions. Almost every getter checks otherError first, then error, then
 * range, alarm status or glucoseClassification. Nothing is cached, so each property is recomputed
 * from the shared state and the current GlucoseSettings on every access.
 */
package com.renlalio.trident.app.alarm

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import com.renlalio.trident.app.alarms.GlucoseClassifier
import com.renlalio.trident.app.alarms.GlucoseRangeStatus
import com.renlalio.trident.app.alarms.GlucoseSettings
import com.renlalio.trident.app.alarms.GlucoseTrend
import com.renlalio.trident.app.banner.BannerReading
import com.renlalio.trident.app.banner.ErrorCode
import com.renlalio.trident.app.banner.HomeScreenState
import com.renlalio.trident.app.banner.ResultRange
import com.renlalio.trident.app.banner.emptyReading
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.core.managers.PhoneStateManager
import com.renlalio.trident.app.core.sensor.SensorState.SensorError
import com.renlalio.trident.app.core.state.phone.PhoneState
import com.renlalio.trident.app.entities.GlucoseReading
import com.renlalio.trident.app.entities.GlucoseReadingEntity
import com.renlalio.trident.app.entities.GlycemicAlarmStatus
import com.renlalio.trident.app.entities.RangeCategory
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.views.charts.formatGlucoseWithState
import com.freestylelibre3.app.gb.R
import java.util.Locale

/*  Class for wrapping and generating text for alarms in multiple places  */
class BannerViewModel(application: Application) : AndroidViewModel(application) {
    private val TAG = BannerViewModel::class.java.name
    private val appCore = AppCore
    /**
     * Queried on every update for the Bluetooth service state; when that service is disabled, the
     * Bluetooth-off error wins over everything else the reading carries.
     */
    private val phoneStateManager: PhoneStateManager = PhoneStateManager
    /**
     * Application context used for every string, plural and format lookup below; unlike an
     * activity context, it stays valid for the whole life of the view model.
     */
    val context = getApplication<Application>().applicationContext
    /**
     * Chooses the colour scheme in textColor: LIST forces black text, and the default DETAIL lets
     * the glucose classification pick the colour.
     */
    var callingPage: CallingPage= CallingPage.DETAIL
    /**
     * Read only by shouldShowNonActionableIcon, which consults it again on each call.
     */
    private var appConfig = AppConfig
    /**
     * Evaluated once, on first access, from the unit set at that moment, giving 350 for mg/dL and
     * 378 for any other unit; a later unit change is not reflected in this value.
     */
    private val upperGlucoseLimit: Int by lazy {
        if (GlucoseSettings.glucoseUnit == GlucoseUnit.MG_PER_DECILITER) {
            350
        } else {
            378
        }

    }
    /**
     * Set only by setEditReading: true when it is given no entity. While true,
     * glucoseClassification reports NOTE ahead of any masked-mode logic.
     */
    private var isEditNote: Boolean  = false

    /**
     * Returns whatever object HomeScreenState holds at the moment of access, so the property
     * writes in the update methods change that shared object in place. After saveBannerReading,
     * this returns the replacement object.
     */
    val bannerReading: BannerReading
        get() {
            return HomeScreenState.homeBannerReading
        }

    /**
     * Copies a stored reading into the shared banner, field by field. A null entity does not clear
     * fields one by one; it swaps in a fresh empty reading through saveBannerReading.
     */
    fun updateFromReading(glucoseReadingEntity: GlucoseReadingEntity?) {
        if (glucoseReadingEntity != null) {
            bannerReading.reading = glucoseReadingEntity.currentGlucose
            bannerReading.esaDuration = glucoseReadingEntity.esaDuration
            bannerReading.lifeCount = glucoseReadingEntity.lifeCount
            // The projected value is taken from the same current glucose, so after this update
            // reading and projectedReading are equal.
            bannerReading.projectedReading = glucoseReadingEntity.currentGlucose
            bannerReading.resultRange = glucoseReadingEntity.resultRange
            // An unrecognised raw trend value becomes NOT_DETERMINED, which later yields no trend
            // icons and the NOT_DETERMINED label.
            bannerReading.trendArrow = GlucoseTrend.fromRawValue(glucoseReadingEntity.trend) ?: GlucoseTrend.NOT_DETERMINED
            // The entity stores the flag as an Int, and only the value 1 counts as actionable; 0
            // or any other number gives false, which can trigger the check-blood-glucose reminder.
            bannerReading.isActionable = glucoseReadingEntity.actionable==1
            bannerReading.isRealTime = true
            // The parsed status is forced non-null, so if fromRawValue yields null this throws a
            // NullPointerException, leaving the fields assigned above already changed on the
            // shared reading.
            bannerReading.glycemicAlarmStatus = GlycemicAlarmStatus.fromRawValue(glucoseReadingEntity.glycemicAlarmStatus)!!
            // When Bluetooth is disabled, the quality flag is not examined at all, and the sensor
            // error is cleared so that only the Bluetooth-off error reaches the banner.
            if (phoneStateManager.phoneState.getPhoneServiceState(PhoneState.PhoneService.BLE) == PhoneState.PhoneServiceState.DISABLE) {
                bannerReading.error = SensorError.SENSOR_NO_ERROR
                bannerReading.otherError = ErrorCode.BleOff
            } else {
                // Both error fields are reset before the flag checks because the banner object is
                // shared and reused; without this reset, an error from the previous reading would
                // survive a clean one.
                bannerReading.otherError = ErrorCode.None
                bannerReading.error = SensorError.SENSOR_NO_ERROR
                val flag=glucoseReadingEntity.dqFlag
                // Only this exact flag value maps to invalid data with a zero-reading error; any
                // other value below 0x8000, e.g. 0x0001, leaves both errors cleared.
                if (flag==0x0002) {
                    bannerReading.error = SensorError.INVALID_DATA
                    bannerReading.otherError = ErrorCode.ZeroReading
                }else
                if (flag==0xA000) {
                    bannerReading.error = SensorError.SENSOR_HOT
                    bannerReading.otherError = ErrorCode.None
                }else if (flag==0xC000){
                    bannerReading.error = SensorError.SENSOR_COLD
                    bannerReading.otherError = ErrorCode.None
                }else if(flag>=0x8000 && flag<=0xffff){
                    bannerReading.error = SensorError.INVALID_DATA
                    bannerReading.otherError = ErrorCode.ZeroReading
                }
            }

        } else {
            // The replacement has to go through saveBannerReading because HomeScreenState owns the
            // object; bannerReading has no setter.
            saveBannerReading(BannerReading().emptyReading())
        }
    }

    /**
     * Fills the shared banner from a live reading rather than a stored one. Missing trend,
     * actionable flag or alarm status fall back to NOT_DETERMINED, false and ALARM_NOT_DETERMINED
     * instead of failing.
     */
    fun updateFromCurrentGlucose(currentGlucose: GlucoseReading) {
        val message = "setBannerReading lc ${currentGlucose.lifeCount} ${currentGlucose.glucoseMgdL}"
        bannerReading.reading = currentGlucose.glucoseMgdL.toDouble()
        // The early-startup duration comes from the app core sensor state, or is 0 when there is
        // none. infoMessage later replaces a 0 with 10.
        bannerReading.esaDuration = appCore.sensorState?.esaCheck?:0
        bannerReading.lifeCount = currentGlucose.lifeCount
        bannerReading.projectedReading = currentGlucose.glucoseMgdL.toDouble()
        // The range is stored as its raw Int, which the getters compare with RangeCategory raw
        // values and with the literals 0, 1 and 2.
        bannerReading.resultRange = currentGlucose.readingRange.rawValue
        bannerReading.trendArrow = currentGlucose.trendArrow?: GlucoseTrend.NOT_DETERMINED
        bannerReading.isActionable = currentGlucose.isActionable?: false
        bannerReading.isRealTime = true
        bannerReading.glycemicAlarmStatus =
            currentGlucose.glycemicAlarmStatus?: GlycemicAlarmStatus.ALARM_NOT_DETERMINED
        // This path never sets a sensor error: it clears error unconditionally and signals
        // problems only through otherError.
        bannerReading.error = SensorError.SENSOR_NO_ERROR
        val serviceStateMessage = "PhoneServiceState->${phoneStateManager.phoneState.getPhoneServiceState(PhoneState.PhoneService.BLE)}"
        // Priority is Bluetooth off, then a non-positive value, then no error; e.g. Bluetooth on
        // with glucoseMgdL 0 gives ZeroReading, and a value of 110 gives None.
        if (phoneStateManager.phoneState.getPhoneServiceState(PhoneState.PhoneService.BLE)== PhoneState.PhoneServiceState.DISABLE) {
            bannerReading.otherError = ErrorCode.BleOff
        }else if(currentGlucose.glucoseMgdL<=0){
            bannerReading.otherError = ErrorCode.ZeroReading

        }else {
            bannerReading.otherError = ErrorCode.None
        }
    }

    /**
     * Replaces the shared object held by HomeScreenState, so every later bannerReading access in
     * any instance sees the new value.
     */
    fun saveBannerReading(value: BannerReading) {
        val message = "set bannerReading lc ${value.lifeCount} mgdl ${value.reading}"
        HomeScreenState.homeBannerReading = value
    }

    /**
     * A null entity means a note is being edited: the flag switches classification to NOTE, and
     * updateFromReading then resets the banner to an empty reading. A non-null entity clears the
     * flag and copies the reading in.
     */
    fun setEditReading(glucoseReadingEntity: GlucoseReadingEntity?) {
        if(glucoseReadingEntity==null){
            isEditNote=true
        }else{
            isEditNote=false
            val message = "setEditBannerReading glucoseReadingEntity: ${glucoseReadingEntity.currentGlucose}"
        }
        updateFromReading(glucoseReadingEntity)
    }

    /**
     * Gives the reminder prompt only for the four high and low alarm statuses, both actual and
     * projected; 0 means no prompt, and warningPrompt turns it into null.
     */
    private val warningReminderPromptId: Int
        get() {
            when (bannerReading.glycemicAlarmStatus) {
                GlycemicAlarmStatus.LOW_GLUCOSE,
                GlycemicAlarmStatus.HIGH_GLUCOSE,
                GlycemicAlarmStatus.PROJECTED_HIGH_GLUCOSE,
                GlycemicAlarmStatus.PROJECTED_LOW_GLUCOSE -> return R.string.glucoseWarningReminderPrompt
                else -> return 0
            }
        }

    /**
     * Builds the notification sentence. A HI or LO result is spoken as a single word; otherwise
     * the trend label format is filled with the displayed value and the spoken unit, lowercased,
     * and closed with a period. The blood-glucose check sentence is appended when the
     * non-actionable icon applies.
     */
    val notificationText: String
        get() {
            val greater: String
            if (spokenHiLoId > 0) {
                greater = context.getString(spokenHiLoId) + "."
            }else{
                // The trend label resource is used as a two-argument format string: first the
                // value from resultText, then the spoken unit name. Lowercasing uses the device's
                // default locale.
                greater = context.getString(trendCode,resultText,context.getString(spokenUnitId))
                    .lowercase(Locale.getDefault()) + "."
            }
            // Append the blood glucose check reminder when the reading is not actionable
            val result = if (shouldShowNonActionableIcon()) {
                "$greater ${context.getString(R.string.checkBloodGlucoseNotification)}"
            } else {
                greater
            }
            return result
        }

    // Enabled in the app config and the reading is not actionable
    fun shouldShowNonActionableIcon(): Boolean {
        // The config value is turned into text and parsed with toBoolean, so only the text true,
        // in any letter case, enables the icon. The icon then also requires a non-actionable
        // reading.
        return appConfig.retrieveConfigurationForKey(
            AppConfigConstKeys.UserSettingsKeys.EnableNonActionableIcon.toString()
        ).toString().toBoolean() && !bannerReading.isActionable
    }

    /**
     * Produces the number without its decimals for mg/dL and the full formatted value for other
     * units; e.g. an mg/dL label of "123.0" becomes "123", while an mmol/L label of "6.8" stays
     * "6.8".
     */
    private val trimmedGlucoseText: String
        get() {
            var trimmedGlucoseText = ""

            if (GlucoseSettings.glucoseUnit == GlucoseUnit.MG_PER_DECILITER) {
                if (glucoseDisplayText.first.contains('.')) {
                    // Everything from the first dot onward is dropped, not rounded: "99.9" becomes
                    // "99".
                    trimmedGlucoseText = glucoseDisplayText.first.substring(0,glucoseDisplayText.first.indexOf('.'))
                } else {
                    trimmedGlucoseText = glucoseDisplayText.first
                }
            } else {
                // Non-null here because glucoseDisplayText fills the second slot whenever the unit
                // is not mg/dL.
                trimmedGlucoseText = glucoseDisplayText.second!!
            }

            return trimmedGlucoseText
        }

    /**
     * Matches the localized result text against the HI and LO strings and returns the matching
     * spoken word resource, or 0 when the value is a plain number or empty.
     */
    private val spokenHiLoId:Int
        get() {
            if (resultText == context.getString(R.string.str_results_HI)) {
                return R.string.spokenHi
            } else if (resultText == context.getString(R.string.str_results_LO)) {
                return R.string.spokenLo
            } else {
                return 0
            }
        }

    private val trendCode:Int
        get() {
            // The trend enum supplies its own label resource; notificationText uses that label as
            // a format string.
            return bannerReading.trendArrow.getTrendLabelRes()
        }

    /// Returns the string id of the glucose unit as a spoken word (mmol/L or mg/dL)
    private val spokenUnitId: Int
        get() {
            // The unit is recognised by its label resource, so any unit whose label is not mgdl is
            // spoken as mmol/L.
            return if (GlucoseSettings.glucoseUnit.labelResId == R.string.mgdl) {
                R.string.spokenMgDl
            } else {
                R.string.spokenMmolL
            }
        }

    /**
     * Null unless the alarm status is one of those that warningReminderPromptId maps to a prompt.
     */
    val warningPrompt: String?
        get() = if (warningReminderPromptId > 0) context.getString(warningReminderPromptId) else null

    /**
     * Picks the info dialog title. Bluetooth off and signal loss have their own titles. With no
     * otherError, only hot and cold sensors get specific titles. ZeroReading and every other case
     * fall back to the temporary problem title.
     */
    private val errorTitleId: Int
        get() {
            when (bannerReading.otherError) {
                ErrorCode.BleOff -> return R.string.error_bluetooth_off_title
                ErrorCode.SignalLoss -> return R.string.signal_loss_title
                ErrorCode.None -> {
                    when (bannerReading.error) {
                        SensorError.SENSOR_HOT -> return R.string.error_sensor_too_hot_title
                        SensorError.SENSOR_COLD -> return R.string.error_sensor_too_cold_title
                        else -> return R.string.error_sensor_temporary_problem_title
                    }
                }

                else -> return R.string.error_sensor_temporary_problem_title
            }
        }

    /**
     * Picks the info dialog message with the same priority as errorTitleId, except that
     * ZeroReading is matched explicitly and the early-startup check has a message of its own. A 0
     * is returned only for otherError values outside the four listed, and infoMessage treats 0 as
     * no message.
     */
    private val errorMessageId: Int
        get() {
            when (bannerReading.otherError) {
                ErrorCode.ZeroReading -> return R.string.error_sensor_temporary_problem_msg
                ErrorCode.BleOff -> return R.string.enable_bluetooth_activation_msg
                ErrorCode.SignalLoss -> return R.string.error_signal_loss_msg
                ErrorCode.None -> {
                    when (bannerReading.error) {
                        SensorError.SENSOR_HOT -> return R.string.error_sensor_too_hot_msg
                        SensorError.SENSOR_COLD -> return R.string.error_sensor_too_cold_msg
                        // This resource is a format string with one placeholder, which infoMessage
                        // fills with a minutes or hours phrase.
                        SensorError.SENSOR_ESA_CHECK -> return R.string.earlySensorStartupTimeRemaining
                        else -> return R.string.error_sensor_temporary_problem_msg
                    }
                }

                else -> return 0
            }
        }

    /**
     * Picks the alarm explanation text, which exists only when there is no otherError. Conditions
     * are checked in a fixed order: below range, low alarm, projected high, above range, then high
     * alarm. For example, above range with HIGH_GLUCOSE gives the out-of-range-high text, while in
     * range with HIGH_GLUCOSE gives highGlucoseIsDangerous.
     */
    private val alarmMessageId: Int
        get() {
            if (bannerReading.otherError!=ErrorCode.None) {
                return 0
            }
            when (bannerReading.error) {
                SensorError.SENSOR_HOT -> return R.string.error_sensor_too_hot_msg
                SensorError.SENSOR_COLD -> return R.string.error_sensor_too_cold_msg
                SensorError.SENSOR_NO_ERROR, SensorError.SENSOR_IN_WARMUP -> {
                    val resultrange=bannerReading.resultRange
                    val alarmStatus=bannerReading.glycemicAlarmStatus

                    // A below-range reading outranks any alarm status, so a LOW_GLUCOSE alarm that
                    // is also below range gets the out-of-range text.
                    if ( resultrange==RangeCategory.BELOW_RANGE.rawValue) {
                        return R.string.out_of_range_low_message
                    }else
                        if (alarmStatus == GlycemicAlarmStatus.LOW_GLUCOSE || alarmStatus == GlycemicAlarmStatus.PROJECTED_LOW_GLUCOSE) {
                            return R.string.lowGlucoseIsDangerous
                        }else if(alarmStatus == GlycemicAlarmStatus.PROJECTED_HIGH_GLUCOSE){
                            return R.string.highGlucoseIsDangerous
                        }else if(resultrange==RangeCategory.ABOVE_RANGE.rawValue){
                            return R.string.out_of_range_high_message
                        }else if(alarmStatus == GlycemicAlarmStatus.HIGH_GLUCOSE){
                            return R.string.highGlucoseIsDangerous
                        }else{
                            return 0
                        }
                }
                else -> return 0
            }
        }

    /**
     * Null whenever alarmMessageId yields 0, e.g. during any Bluetooth, signal or zero-reading
     * error.
     */
    val alarmMessage: String?
        get() = if (alarmMessageId > 0) context.getString(alarmMessageId) else null

    /**
     * Chooses the warning icon kind. Any otherError suppresses it, and hot or cold sensors get
     * their own icon. For readings without a sensor error, the range decides first: in range
     * defers to the alarm status, and below or above range ignores the status.
     */
    val warningIconType: WarningType
        get(){
            val message="get warningIconType bannerReading.glycemicAlarmStatus ${bannerReading.glycemicAlarmStatus.name} " +
                                   "bannerReading.resultRange ${bannerReading.resultRange} "
            if (bannerReading.otherError!=ErrorCode.None) {
                return WarningType.NONE
            }
            when (bannerReading.error) {
                SensorError.SENSOR_HOT -> return WarningType.WARNING_SENSOR_TOO_HOT
                SensorError.SENSOR_COLD -> return WarningType.WARNING_SENSOR_TOO_COLD
                SensorError.SENSOR_IN_WARMUP, SensorError.SENSOR_NO_ERROR -> {
                    val resultRange=bannerReading.resultRange
                    val alarmStatus=bannerReading.glycemicAlarmStatus

                    // Within range, only the four high and low alarm statuses produce a warning;
                    // NORMAL_GLUCOSE and ALARM_NOT_DETERMINED give NONE.
                    if (resultRange==RangeCategory.IN_RANGE.rawValue) {
                        when (alarmStatus) {
                            GlycemicAlarmStatus.LOW_GLUCOSE -> {
                                return WarningType.WARNING_LOW_GLUCOSE
                            }
                            GlycemicAlarmStatus.PROJECTED_LOW_GLUCOSE -> {
                                return WarningType.WARNING_PROJECTED_LOW_GLUCOSE
                            }
                            GlycemicAlarmStatus.PROJECTED_HIGH_GLUCOSE -> {
                                return WarningType.WARNING_PROJECTED_HIGH_GLUCOSE
                            }
                            GlycemicAlarmStatus.HIGH_GLUCOSE -> {
                                return WarningType.WARNING_HIGH_GLUCOSE
                            }
                            else -> {
                                return WarningType.NONE
                            }
                        }
                    } else if (resultRange==RangeCategory.BELOW_RANGE.rawValue) {
                        return WarningType.WARNING_LOW_OUT_OF_RANGE
                    } else if (resultRange==RangeCategory.ABOVE_RANGE.rawValue) {
                        return WarningType.WARNING_HIGH_OUT_OF_RANGE
                    }
                    else return WarningType.NONE
                }
                else -> return WarningType.NONE
            }
        }

    /**
     * Builds the short status line under the reading. Masked mode and normal mode use separate
     * tables, and only normal mode with no error ever describes the glucose value itself.
     */
    val alarmString: String
        get() {
            var s = ""

            if (HomeScreenState.isMaskedMode == true) {
                when (bannerReading.otherError) {
                    // In masked mode, a zero-reading error is refined by the sensor error. Here
                    // INVALID_DATA reads as a sensor error, while under ErrorCode.None the same
                    // sensor error reads as signal loss.
                    ErrorCode.ZeroReading -> {
                        when (bannerReading.error) {
                            SensorError.SENSOR_HOT -> s = context.getString(R.string.resultsSensorTooHot)
                            SensorError.SENSOR_COLD -> s = context.getString(R.string.resultsSensorTooCold)
                            SensorError.INVALID_DATA -> s = context.getString(R.string.resultsSensorError)
                            SensorError.SENSOR_NO_ERROR, SensorError.SENSOR_IN_WARMUP -> s = context.getString(R.string.glucoseReadingRecorded)
                            else -> s = context.getString(R.string.resultsSignalLoss)
                        }
                    }

                    ErrorCode.BleOff -> s = context.getString(R.string.resultsBluetoothOff)
                    ErrorCode.SignalLoss -> s = context.getString(R.string.resultsSignalLoss)
                    ErrorCode.None -> when (bannerReading.error) {
                        SensorError.SENSOR_HOT -> s = context.getString(R.string.resultsSensorTooHot)
                        SensorError.SENSOR_COLD -> s = context.getString(R.string.resultsSensorTooCold)
                        SensorError.INVALID_DATA -> s = context.getString(R.string.resultsSignalLoss)
                        SensorError.SENSOR_NO_ERROR, SensorError.SENSOR_IN_WARMUP -> s = context.getString(R.string.glucoseReadingRecorded)
                        else -> s = context.getString(R.string.resultsSignalLoss)
                    }

                    else -> s = context.getString(R.string.resultsSignalLoss)
                }
            } else {
                when (bannerReading.otherError) {
                    // Outside masked mode, a zero-reading error always reads as a sensor error,
                    // whatever the sensor error field holds.
                    ErrorCode.ZeroReading -> s = context.getString(R.string.resultsSensorError)
                    ErrorCode.BleOff -> s = context.getString(R.string.resultsBluetoothOff)
                    ErrorCode.SignalLoss -> s = context.getString(R.string.resultsSignalLoss)
                    else -> when (bannerReading.error) {  // None
                        SensorError.SENSOR_HOT -> {
                            s = context.getString(R.string.resultsSensorTooHot)
                        }
                        SensorError.SENSOR_COLD ->
                            s = context.getString(R.string.resultsSensorTooCold)
                        SensorError.SENSOR_ESA_CHECK -> s=context.getString(R.string.resultsSensorError)
                        SensorError.INVALID_DATA -> s = context.getString(R.string.resultsSensorError)
                        else -> // No error or in warmup
                            if (bannerReading.error === SensorError.SENSOR_NO_ERROR || bannerReading.error === SensorError.SENSOR_IN_WARMUP) {
                                // Recomputed on each access from the current unit. The limit is
                                // compared with the stored reading as a plain number; e.g. with
                                // mg/dL selected, a reading of 351 exceeds 350 and takes the
                                // high-text branch.
                                val upperGlucoseLimit = if (GlucoseSettings.glucoseUnit === GlucoseUnit.MG_PER_DECILITER) 350 else 378
                                if (bannerReading.reading <= upperGlucoseLimit) {
                                    // The stored range raw value is turned into ResultRange,
                                    // defaulting to InRange when it is not recognised. The target
                                    // range bounds are passed in mg/dL.
                                    s = describeGlucoseAlarm(
                                        glyAlarm = bannerReading.glycemicAlarmStatus,
                                        currentGlucose = bannerReading.reading,
                                        proj = bannerReading.projectedReading,
                                        resultRange = ResultRange.fromRawValue(bannerReading.resultRange) ?: ResultRange.InRange,
                                        t_low = GlucoseSettings.minGlucoseRangeMg,
                                        t_high = GlucoseSettings.maxGlucoseRangeMg
                                    )
                                } else {
                                    var message =
                                        if (bannerReading.resultRange == 0)
                                            context.getString(R.string.glucoseHigh)
                                        else
                                            context.getString(R.string.glucoseAboveRange)

                                    s = message
                                }
                                val message="alarmString: ${s} for " +
                                        "${bannerReading.glycemicAlarmStatus.rawValue}" +
                                        " for reading ${bannerReading.reading}"
                            } else {
                                s = emptyString
                            }
                    }
                }
            }
            return s
        }

    /**
     * True for every link or reading error and for invalid data or the early-startup check. Hot
     * and cold sensors count only in masked mode, and every other state counts as no sensor
     * problem.
     */
    val isSensorProblem: Boolean
        get() {
            // Despite its name, this local holds only the masked-mode flag; it decides the hot and
            // cold cases below.
            val sensorNotFound = HomeScreenState.isMaskedMode
            when (bannerReading.otherError) {
                ErrorCode.ZeroReading -> return true
                ErrorCode.BleOff -> return true
                ErrorCode.SignalLoss -> return true // BLE OFF, and SIGNAL LOSS
                else ->
                    when (bannerReading.error) {
                        SensorError.SENSOR_HOT, SensorError.SENSOR_COLD -> return sensorNotFound
                        SensorError.SENSOR_ESA_CHECK,SensorError.INVALID_DATA -> return true
                        else -> return false
                    }
            }
        }

    /**
     * The numeric reading line shows only outside masked mode, with no error of any kind, and with
     * a classification that has a real value. Unlike several getters here, a sensor in warmup
     * hides it.
     */
    val isReadingStringVisible: Boolean
        get() {
            if (HomeScreenState.isMaskedMode != true) {
                val message="isReadingStringVisible bannerReading.otherError ${bannerReading.otherError.name} bannerReading.error ${bannerReading.error.name} glucoseLevelClassification ${glucoseClassification.name}"
                if (bannerReading.otherError == ErrorCode.None && bannerReading.error == SensorError.SENSOR_NO_ERROR) {
                    when (glucoseClassification) {
                        GlucoseRangeStatus.INDETERMINATE,
                        GlucoseRangeStatus.GLUCOSE_MASKED_MODE,
                        GlucoseRangeStatus.GLUCOSE_SIGNAL_SENSOR -> return false
                        else -> {
                            return true
                        }
                    }
                } else return false
            }
            return false
        }

    /**
     * Decides whether the alarm area is shown. In masked mode, only a hot or cold sensor shows it.
     * Otherwise any otherError hides it, hot and cold show it, and a clean reading is decided by
     * range value and classification. Warmup and other sensor errors hide it.
     */
    val isAlarmVisible: Boolean
        get() {
            // If Masked Reading, First Priority
            if (HomeScreenState.isMaskedMode == true) {
                // Determine if alarm is visible, based on Sensor Error
                if (bannerReading.otherError == ErrorCode.None) {
                    return bannerReading.error == SensorError.SENSOR_HOT || bannerReading.error == SensorError.SENSOR_COLD
                } else {
                    return false
                }
            } else {
                // Determine if alarm is visible based on Sensor Error
                if (bannerReading.otherError == ErrorCode.None) {
                    val glycemicAlarmStatus=bannerReading.glycemicAlarmStatus
                    when (bannerReading.error) {
                        SensorError.SENSOR_HOT, SensorError.SENSOR_COLD -> return true
                        SensorError.SENSOR_NO_ERROR -> {
                            val resultrange=bannerReading.resultRange
                            // With range value 0, visibility depends on how the classifier placed
                            // the value combined with the alarm status; range values 1 and 2
                            // always show the alarm, and any other value hides it.
                            if (resultrange==0) {
                                when (glucoseClassification) {
                                    GlucoseRangeStatus.INDETERMINATE,
                                    GlucoseRangeStatus.GLUCOSE_MASKED_MODE,
                                    GlucoseRangeStatus.GLUCOSE_SIGNAL_SENSOR,
                                    GlucoseRangeStatus.NOTE -> return false

                                    // A low classification shows the alarm when the status is
                                    // LOW_GLUCOSE or not yet determined, but not for other
                                    // statuses such as NORMAL_GLUCOSE.
                                    GlucoseRangeStatus.GLUCOSE_LOW ->
                                        return (glycemicAlarmStatus === GlycemicAlarmStatus.ALARM_NOT_DETERMINED || glycemicAlarmStatus === GlycemicAlarmStatus.LOW_GLUCOSE)
                                    GlucoseRangeStatus.GLUCOSE_BORDERLINE_LOW, GlucoseRangeStatus.GLUCOSE_BORDERLINE_HIGH -> return glycemicAlarmStatus !== GlycemicAlarmStatus.NORMAL_GLUCOSE
                                    GlucoseRangeStatus.GLUCOSE_BELOW_RANGE, GlucoseRangeStatus.GLUCOSE_ABOVE_RANGE -> return true

                                    // A good classification shows the alarm only when the status
                                    // carries a real alarm, meaning it is neither normal nor
                                    // undetermined.
                                    GlucoseRangeStatus.GLUCOSE_GOOD ->
                                        return (glycemicAlarmStatus !== GlycemicAlarmStatus.ALARM_NOT_DETERMINED && glycemicAlarmStatus !== GlycemicAlarmStatus.NORMAL_GLUCOSE)

                                    GlucoseRangeStatus.GLUCOSE_HIGH ->
                                        return (glycemicAlarmStatus === GlycemicAlarmStatus.ALARM_NOT_DETERMINED || glycemicAlarmStatus === GlycemicAlarmStatus.HIGH_GLUCOSE)
                                    else -> return false
                                }
                            } else if (resultrange==1) {
                                return true
                            } else if (resultrange==2) {
                                return true
                            } else {
                                return false
                            }
                        }
                        else -> return false
                    }
                } else {
                    return false
                }
            }
        }

    /**
     * True for any otherError and for any sensor error other than no error or warmup. For clean
     * readings the answer depends on the classification and alarm status; note that GOOD and the
     * masked or indeterminate classes also return true here.
     */
    val isWarningActive: Boolean
        get() {

            if (bannerReading.otherError != ErrorCode.None) {
                return true
            }

            var glycemicAlarmStatus = bannerReading.glycemicAlarmStatus
            when (bannerReading.error) {
                SensorError.SENSOR_NO_ERROR, SensorError.SENSOR_IN_WARMUP -> {
                    when (glucoseClassification) {
                        GlucoseRangeStatus.INDETERMINATE,
                        GlucoseRangeStatus.GLUCOSE_SIGNAL_SENSOR,
                        GlucoseRangeStatus.GLUCOSE_ABOVE_RANGE,
                        GlucoseRangeStatus.GLUCOSE_GOOD,
                        GlucoseRangeStatus.GLUCOSE_BELOW_RANGE,
                        GlucoseRangeStatus.GLUCOSE_MASKED_MODE -> return true

                        GlucoseRangeStatus.GLUCOSE_LOW -> {
                            // A low classification is inactive only when the value lies strictly
                            // between 70.0 and the lower target bound. For example, with a bound
                            // of 80, a reading of 75 gives false, while 70 or 65 gives true.
                            if (bannerReading.reading > 70.0 && bannerReading.reading < GlucoseSettings.minGlucoseRangeMg) {
                                return false
                            }
                            return true
                        }
                        GlucoseRangeStatus.GLUCOSE_BORDERLINE_LOW, GlucoseRangeStatus.GLUCOSE_BORDERLINE_HIGH -> return glycemicAlarmStatus !== GlycemicAlarmStatus.NORMAL_GLUCOSE
                        GlucoseRangeStatus.GLUCOSE_HIGH -> return (glycemicAlarmStatus === GlycemicAlarmStatus.ALARM_NOT_DETERMINED || glycemicAlarmStatus === GlycemicAlarmStatus.HIGH_GLUCOSE)
                        // A note is active only outside masked mode and with a reading of exactly
                        // 0.0; any nonzero reading makes it inactive.
                        GlucoseRangeStatus.NOTE -> return !(HomeScreenState.isMaskedMode || bannerReading.reading != 0.0)
                        else -> return false
                    }
                }
                else -> return true
            }
        }

    /**
     * Exposes the shared masked-mode flag so that views need not reach into HomeScreenState.
     */
    val isMaskedMode: Boolean
        get() {
            return HomeScreenState.isMaskedMode
        }

    /**
     * Uses the same title choice as the info icon; there is no null case, because errorTitleId
     * never returns 0.
     */
    val infoDialogTitle: String
        get() = context.getString(errorTitleId)

    /**
     * Formats the info dialog message, or returns null when errorMessageId is 0. The early-startup
     * case fills the time-remaining format with a plural phrase, and every other case returns the
     * message resource as is.
     */
    val infoMessage: String? get() {
        var infoMessageText: String? = null
        if (errorMessageId > 0) {
            // INFO_ESA arises only with no otherError and the early-startup sensor error, the same
            // case in which errorMessageId selects the time-remaining format.
            if (infoIconType === InfoAlarmType.INFO_ESA) {
                val format = context.getString(errorMessageId)
                var esaCheck = bannerReading.esaDuration
                // A duration of 0 is shown as 10, so the dialog never states zero time.
                if (bannerReading.esaDuration == 0) {
                    esaCheck = 10
                }
                // Up to 60, the value is shown as minutes, e.g. 45 gives the 45-minute plural.
                if (esaCheck <= 60) {
                    infoMessageText = context.resources?.getQuantityString(
                        R.plurals.minutes,
                        esaCheck.toInt(),
                        esaCheck
                    )
                    infoMessageText = String.format(format, infoMessageText)
                } else {
                    val ONE_HOUR = 60
                    // Above 60, the value is turned into hours with integer division plus one,
                    // rounding up from whole hours. For example, 61 gives 2, 120 gives 3, and 800
                    // gives 14, which is capped to 12.
                    var oneHour = esaCheck / ONE_HOUR + 1
                    if (oneHour > 12) {
                        oneHour = 12
                    }
                    infoMessageText = context.resources?.getQuantityString(
                        R.plurals.hours,
                        oneHour.toInt(),
                        oneHour
                    )
                    infoMessageText = String.format(format, infoMessageText)
                }
            } else {
                infoMessageText = context.getString(errorMessageId)
            }
        }
        return infoMessageText
    }

    /**
     * Maps the error pair to an info icon with the same priority as the titles: otherError first,
     * then the hot, cold or early-startup sensor state. Anything else has no icon.
     */
    val infoIconType: InfoAlarmType
        get() {
            when (bannerReading.otherError) {
                ErrorCode.ZeroReading -> {
                    return InfoAlarmType.INFO_SENSOR_ERROR
                }

                ErrorCode.BleOff -> {
                    return InfoAlarmType.INFO_BLUETOOTH_OFF
                }

                ErrorCode.SignalLoss -> {
                    return InfoAlarmType.INFO_SIGNAL_LOSS
                }

                ErrorCode.None -> {
                    when (bannerReading.error) {
                        SensorError.SENSOR_HOT -> {
                            return InfoAlarmType.INFO_SENSOR_TOO_HOT
                        }

                        SensorError.SENSOR_COLD -> {
                            return InfoAlarmType.INFO_SENSOR_TOO_COLD
                        }

                        SensorError.SENSOR_ESA_CHECK -> {
                            return InfoAlarmType.INFO_ESA
                        }


                        else -> return InfoAlarmType.NONE
                    }
                }

                else -> return InfoAlarmType.NONE
            }
        }

    /**
     * The value text for the banner. It is empty for any error, for warmup and for classes without
     * a value. Plain classes show the trimmed number, and high or low classes show HI or LO unless
     * the range value is 0.
     */
    val resultText: String
        get() {
            if (bannerReading.otherError != ErrorCode.None) {
                return ""
            } else {
                when (bannerReading.error) {
                    SensorError.SENSOR_NO_ERROR -> {
                        // Determine current Glucose Level to display
                        when (glucoseClassification) {
                            GlucoseRangeStatus.INDETERMINATE, GlucoseRangeStatus.GLUCOSE_MASKED_MODE, GlucoseRangeStatus.GLUCOSE_SIGNAL_SENSOR -> return ""

                            GlucoseRangeStatus.NOTE, GlucoseRangeStatus.GLUCOSE_GOOD, GlucoseRangeStatus.GLUCOSE_BORDERLINE_HIGH, GlucoseRangeStatus.GLUCOSE_BORDERLINE_LOW ->
                                return trimmedGlucoseText

                            GlucoseRangeStatus.GLUCOSE_HIGH, GlucoseRangeStatus.GLUCOSE_ABOVE_RANGE ->
                                return if (bannerReading.resultRange == 0) trimmedGlucoseText
                                else context.getString(R.string.str_results_HI)

                            GlucoseRangeStatus.GLUCOSE_LOW, GlucoseRangeStatus.GLUCOSE_BELOW_RANGE ->
                                return if (bannerReading.resultRange == 0) trimmedGlucoseText
                                else context.getString(R.string.str_results_LO)
                            else -> return ""
                        }
                    }
                    else -> return ""
                }
            }
        }

    /**
     * Returns the short unit label only when isReadingMasked is true, and null in every other
     * case, e.g. in masked mode or when the display shows HI or LO.
     */
    val glucoseUnitLabel:String? get () {
            if (!isReadingMasked) {
                return null
            }
            return GlucoseSettings.glucoseUnit.getShortLabel(context)
        }

    /**
     * Formats the stored reading in the chosen unit. The second slot is null only for mg/dL values
     * other than "LO" and "HI"; e.g. mg/dL 123 gives a null second slot, while mmol/L or a "HI"
     * label fills both slots with the same text.
     */
    val glucoseDisplayText: Pair<String, String?>
        get() {
            // The reading is held in mg/dL, so this gives the plain formatted value.
            val primaryLabel = formatGlucoseWithState(
                glucose = bannerReading.reading,
                UOM = GlucoseSettings.glucoseUnit,
                glucoseState = ResultRange.fromRawValue(bannerReading.resultRange),
                isGlucoseStoredAsMmol = false
            )

            return if (
                GlucoseSettings.glucoseUnit ==
                GlucoseUnit.MG_PER_DECILITER &&
                primaryLabel !in listOf("LO", "HI")
            ) {
                Pair(primaryLabel, null)
            } else {
                Pair(primaryLabel, primaryLabel)
            }
        }

    val trend:GlucoseTrend get()=bannerReading.trendArrow

    /**
     * Returns the small (16dp) and large (40dp) arrow drawables for the current trend; for any
     * other trend, including NOT_DETERMINED, both ids are 0.
     */
    val trendIcons: Pair<Int, Int>
        get() {
            return when (trend) {
                GlucoseTrend.FALLING_QUICKLY -> Pair(
                    R.drawable.ic_trace_arrow_low_black_16dp,
                    R.drawable.ic_trace_arrow_low_black_40dp
                )

                GlucoseTrend.FALLING -> Pair(
                    R.drawable.ic_trace_arrow_going_low_black_16dp,
                    R.drawable.ic_trace_arrow_going_low_black_40dp,
                )

                GlucoseTrend.STABLE -> Pair(
                    R.drawable.ic_trace_arrow_stable_black_16dp,
                    R.drawable.ic_trace_arrow_stable_black_40dp
                )

                GlucoseTrend.RISING -> Pair(
                    R.drawable.ic_trace_arrow_going_high_black_16dp,
                    R.drawable.ic_trace_arrow_going_high_black_40dp
                )

                GlucoseTrend.RISING_QUICKLY -> Pair(
                    R.drawable.ic_trace_arrow_high_black_16dp,
                    R.drawable.ic_trace_arrow_high_black_40dp
                )

                else -> Pair(0, 0)
            }
        }


    /** Determine color of text related to the glucose level
     *
     * @return the color to display the related glucose text
     */
    val textColor: Int
        get() {

            // The list page always uses black text, whatever the reading's classification.
            if (callingPage == CallingPage.LIST)
                return R.color.black
           
            when (glucoseClassification) {
                GlucoseRangeStatus.INDETERMINATE,
                GlucoseRangeStatus.GLUCOSE_MASKED_MODE,
                GlucoseRangeStatus.GLUCOSE_SIGNAL_SENSOR ->
                    return R.color.black
                GlucoseRangeStatus.GLUCOSE_BORDERLINE_LOW,
                GlucoseRangeStatus.GLUCOSE_BORDERLINE_HIGH,
                GlucoseRangeStatus.GLUCOSE_GOOD ->
                    return R.color.black
                // Low, high, out-of-range and note classes get white text; the neutral and
                // in-target classes above get black.
                GlucoseRangeStatus.GLUCOSE_LOW,
                GlucoseRangeStatus.GLUCOSE_BELOW_RANGE,
                GlucoseRangeStatus.GLUCOSE_HIGH,
                GlucoseRangeStatus.GLUCOSE_ABOVE_RANGE,
                GlucoseRangeStatus.NOTE ->
                    return R.color.white
            }
        }


    /**
     * Classifies the banner reading for display. Note editing comes first, then masked mode, which
     * only separates error states from a plain masked value. In all other cases a new
     * GlucoseClassifier is built from the shared reading on every access, so callers that read
     * this repeatedly rerun the classification.
     */
    val glucoseClassification: GlucoseRangeStatus
        get() {
            if (HomeScreenState.isMaskedMode == true || isEditNote==true) {
                return if(isEditNote==true){
                    GlucoseRangeStatus.NOTE
                } else {
                    if (HomeScreenState.isMaskedMode == true) {

                        when (bannerReading.otherError) {
                            // In masked mode, any link or zero-reading error is reported as the
                            // signal or sensor class.
                            ErrorCode.ZeroReading, ErrorCode.BleOff, ErrorCode.SignalLoss ->
                                // Glycemic error events or BLE OFF, or SIGNAL LOSS
                                GlucoseRangeStatus.GLUCOSE_SIGNAL_SENSOR

                            ErrorCode.None ->
                                when (bannerReading.error) {
                                    // Hot and cold sensors join the signal or sensor class in
                                    // masked mode; all other sensor states show as a plain masked
                                    // value.
                                    SensorError.SENSOR_HOT, SensorError.SENSOR_COLD ->
                                        // Sensor error
                                        GlucoseRangeStatus.GLUCOSE_SIGNAL_SENSOR

                                    else -> // No error
                                        GlucoseRangeStatus.GLUCOSE_MASKED_MODE
                                }

                            else -> // Default
                                GlucoseRangeStatus.GLUCOSE_MASKED_MODE
                        }
                    } else {
                        GlucoseRangeStatus.GLUCOSE_SIGNAL_SENSOR
                    }
                }

            } else {
                // Not Masked Mode, Let the Glucose Classifier "classify"
                return GlucoseClassifier(bannerReading).range
            }
        }

    /**
     * True only for an unmasked, positive reading with no otherError, a sensor that is clear or
     * warming up, and a result text that is neither HI nor LO. For warmup, resultText is empty, so
     * it also passes that last test.
     */
    val isReadingMasked: Boolean
        get() {
            // Check if Masked or has no value
            if (HomeScreenState.isMaskedMode == true || bannerReading.reading <= 0.0)
                return false

            if (bannerReading.otherError != ErrorCode.None)
                return false

            if (bannerReading.error != SensorError.SENSOR_IN_WARMUP && bannerReading.error != SensorError.SENSOR_NO_ERROR)
                return false

            // A reading shown as LO or HI is not masked
            when (glucoseClassification) {
                else -> return (this.resultText != context.getString(R.string.str_results_HI) && this.resultText != context.getString(
                R.string.str_results_LO
            ))
            }
        }

    /**
     * Applies exactly the same checks as isReadingMasked, in the same order, so the two always
     * agree.
     */
    val isReadingMaskedWithValue: Boolean
        get() {
            // Determine the Masked Status of a Reading with a value

            // Check if Masked or has no value
            if (HomeScreenState.isMaskedMode == true || bannerReading.reading <= 0.0)
                return false

            if (bannerReading.otherError != ErrorCode.None)
                return false

            if (bannerReading.error != SensorError.SENSOR_IN_WARMUP && bannerReading.error != SensorError.SENSOR_NO_ERROR)
                return false

            // A reading shown as LO or HI is not masked
            when (glucoseClassification) {
                else -> return this.resultText != context.getString(R.string.str_results_HI) && this.resultText != context.getString(
            R.string.str_results_LO
        )
            }
        }

    /**
     * Uses the same title mapping as errorTitleId, with ZeroReading likewise falling back to the
     * temporary problem title.
     */
    private val warningTitleId: Int
        get() {
            when (bannerReading.otherError) {
                ErrorCode.BleOff -> return R.string.error_bluetooth_off_title
                ErrorCode.SignalLoss -> return R.string.signal_loss_title
                ErrorCode.None ->
                    when (bannerReading.error) {
                        SensorError.SENSOR_HOT -> return R.string.error_sensor_too_hot_title
                        SensorError.SENSOR_COLD -> return R.string.error_sensor_too_cold_title
                        else -> return R.string.error_sensor_temporary_problem_title
                    }

                else -> return R.string.error_sensor_temporary_problem_title
            }
        }

    /**
     * Never empty of a resource, because warningTitleId always returns a valid string id.
     */
    val warningDialogTitle: String
        get() = context.getString(warningTitleId)

    /**
     * Returns the small warning drawable, a sensor temperature drawable, or 0 for none. Any
     * otherError gives 0, and for clear or warming-up sensors the range value and classification
     * decide.
     */
    val warningIconId:Int get(){

        if (bannerReading.otherError!=ErrorCode.None) {
            return 0
        }
        when (bannerReading.error) {
            SensorError.SENSOR_HOT -> return R.drawable.ic_sensorhot
            SensorError.SENSOR_COLD -> return R.drawable.ic_sensorcold
            SensorError.SENSOR_NO_ERROR, SensorError.SENSOR_IN_WARMUP -> {
                val resultrange=bannerReading.resultRange
                // With range value 0, the classification decides; range values 1 and 2 always give
                // the warning icon, and any other value gives 0.
                if (resultrange==0) {
                    when (glucoseClassification) {
                        GlucoseRangeStatus.INDETERMINATE,
                        GlucoseRangeStatus.GLUCOSE_MASKED_MODE,
                        GlucoseRangeStatus.GLUCOSE_SIGNAL_SENSOR,
                        GlucoseRangeStatus.NOTE ->  return 0
                        GlucoseRangeStatus.GLUCOSE_GOOD,
                        GlucoseRangeStatus.GLUCOSE_BORDERLINE_LOW,
                        GlucoseRangeStatus.GLUCOSE_BORDERLINE_HIGH ->

                            return if (bannerReading.glycemicAlarmStatus ===
                                GlycemicAlarmStatus.NORMAL_GLUCOSE) {
                                0
                            } else {
                                R.drawable.ic_warning_white_small
                            }
                        GlucoseRangeStatus.GLUCOSE_LOW,
                        GlucoseRangeStatus.GLUCOSE_ABOVE_RANGE,
                        GlucoseRangeStatus.GLUCOSE_HIGH,
                        GlucoseRangeStatus.GLUCOSE_BELOW_RANGE -> return R.drawable.ic_warning_white_small
                    }
                }else if(resultrange==1){
                    return R.drawable.ic_warning_white_small
                }else if (resultrange==2) {
                    return R.drawable.ic_warning_white_small
                }else{
                    return 0
                }
            }
            else -> return 0
        }
    }

    /**
     * Selects how textColor behaves. LIST forces black text; DETAIL, the default for callingPage,
     * colours by classification. The raw values are private and not read within this class.
     */
    enum class CallingPage(private val rawValue: Int) {
        LIST(0), DETAIL(1);
    }
}

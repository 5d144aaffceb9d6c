/*
 * Turns repository event flows and the app core's sensor and phone state into home-screen banner
 * and graph updates. Each observe method collects one SensorBaseRepository flow in viewModelScope.
 * Live reading events are classified by computeBannerReading. Phone-state, ESA sensor-state and
 * historical-record events call refreshBanner, which rebuilds a banner from the active sensor's
 * latest stored reading. Both paths end in updateBannerAndGraph, which looks up a matching note
 * off the main thread and emits through a LiveEvent, guarded by a generation counter.
 * Wear-duration events go to a separate LiveData, and HomeScreenState holds the shared home
 * reading and visibility flags.
 */
package com.renlalio.trident.app.alarm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.alarms.ErrorType
import com.renlalio.trident.app.alarms.GlucoseTrend
import com.renlalio.trident.app.alarms.detection.GlucoseReadingRepository
import com.renlalio.trident.app.alarms.detection.NoteRepository
import com.renlalio.trident.app.alarms.detection.SensorRepository
import com.renlalio.trident.app.banner.BannerReading
import com.renlalio.trident.app.banner.ErrorCode
import com.renlalio.trident.app.banner.HomeScreenState
import com.renlalio.trident.app.core.AppCoreEvents.ACCurrentReadingChangeEvent
import com.renlalio.trident.app.core.AppCoreEvents.ACPhoneStateChangeEvent
import com.renlalio.trident.app.core.AppCoreEvents.ACSensorStateChangeEvent
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.core.state.phone.PhoneState.PhoneService
import com.renlalio.trident.app.core.state.phone.PhoneState.PhoneServiceState
import com.renlalio.trident.app.entities.GlucoseReading
import com.renlalio.trident.app.entities.GlucoseReadingEntity
import com.renlalio.trident.app.entities.GlycemicAlarmStatus
import com.renlalio.trident.app.events.SensorLifeCountEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMNoMeasurementEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWearDurationUpdateEvent
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.events2.LoggedEvent
import com.renlalio.trident.app.repository.SensorBaseRepository
import com.renlalio.trident.app.ui.common.ConsumableEvent
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.util.Clock
import com.renlalio.trident.app.util.DeviceInfo
import com.renlalio.trident.app.util.bitLabel
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keeps only the two LiveData holders and the generation counter as its own state. Sensor, phone
 * and screen state are read from AppCore, the repositories and HomeScreenState at the moment each
 * method runs.
 */
class HomeFragmentViewModel : ViewModel() {

    private val TAG = HomeFragmentViewModel::class.java.name
    /**
     * Passed as the receiver id to every SensorBaseRepository flow getter below, so all four
     * subscriptions from this class use the same id.
     */
    private val RECEIVER_ID_HOME_FRAGMENT_VIEW_MODEL = "RECEIVER_ID_HOME_FRAGMENT_VIEW_MODEL"
    /**
     * Used as the event descriptions for alarm codes 10 and 11, which are raised when a reading is
     * classified as hot or cold.
     */
    private val TEMP_HIGH_ERROR_DESC = "TEMP_HIGH"
    private val TEMP_LOW_ERROR_DESC = "TEMP_LOW"

    /**
     * sensorState is nullable and is re-read on each access, so two reads in one method can see
     * different values if the core updates in between.
     */
    private val appCore = AppCore

    /**
     * Written with postValue from the alarm-service flow collector. Each value is wrapped in a
     * ConsumableEvent so an observer can handle each remaining duration once.
     */
    private val _wearDurationLiveData = MutableLiveData<ConsumableEvent<Int>>()
    /**
     * LiveEvent is set from the main thread in refreshBanner and in updateBannerAndGraph.
     */
    private val bannerAndGraphEvent = LiveEvent<BannerState>()

    // Counts banner updates on the main thread so only the newest one is emitted.
    private var bannerGeneration = 0

    /**
     * BannerReadingUpdate goes through the note lookup in updateBannerAndGraph. The two objects
     * are set directly by refreshBanner with no lookup and carry no reading.
     */
    sealed class BannerState {
        class BannerReadingUpdate(
            val bannerReading: BannerReading,
            val realTimeUTC: Date,
            val addNote: Boolean
        ) : BannerState()

        object SensorFailureBanner : BannerState()
        object WarmupBanner : BannerState()
    }

    /**
     * Wraps the code and description in a SensorException LoggedEvent and sends it synchronously
     * on the global EventBus. Every hot or cold classification raises it again, so repeated
     * readings with the same flag log repeatedly.
     */
    private fun raiseAlarm(code: Int, desc: String) {
        val alarm =
            LoggedEvent(desc, code, ErrorType.SensorException.rawValue, true)
                EventBus.getInstance().sendEvent(alarm)
    }

    /**
     * Order decides the result: BLE disabled beats everything, then stale readings, then the
     * sensor's ESA error, then the dqFlag tests. Example: 0xA000 also lies in 0x8000..0xFFFF, but
     * it is matched earlier, so it yields SENSOR_HOT rather than ZeroReading.
     */
    private fun computeBannerReading(event: ACCurrentReadingChangeEvent): BannerReading {
        if (appCore.phoneState.getPhoneServiceState(PhoneService.BLE) == PhoneServiceState.DISABLE) {
            return BannerReading(otherError = ErrorCode.BleOff)
        }

        // Readings older than five minutes count as signal loss
        if (AppClock.currentTimeMillis() - event.readingTimeUTC.time > 5L * 60 * 1000) {
            // The limit is 5 × 60 × 1000 = 300000 ms, and the test is strictly greater. A reading
            // 300000 ms old still passes, while one 300001 ms old gives SignalLoss.
            return BannerReading(otherError = ErrorCode.SignalLoss)
        }
        if (appCore.sensorState?.sensorError == SensorState.SensorError.SENSOR_ESA_CHECK) {
            // sensorError matched SENSOR_ESA_CHECK just above, so sensorState was non-null then.
            // The 0 and INVALID_DATA fallbacks only apply if it was cleared in between.
            val esaFlag = appCore.sensorState?.esaCheck ?: 0
            val sensorError =
                appCore.sensorState?.sensorError ?: SensorState.SensorError.INVALID_DATA
            return BannerReading(event, esaFlag, sensorError)
        } else if (event.dqFlag == 0x0002) {
            // A flag of exactly 0x0002 gives the same INVALID_DATA plus ZeroReading banner as the
            // 0x8000 range branch below.
            val sensorError = SensorState.SensorError.INVALID_DATA
            return BannerReading(
                isActionable = event.actionable,
                error = sensorError,
                otherError = ErrorCode.ZeroReading
            )
        } else if (event.dqFlag == 0xA000) {
            // The alarm is raised before the banner is built, and this happens even if a newer
            // update later supersedes this banner.
            raiseAlarm(10, TEMP_HIGH_ERROR_DESC)
            val sensorError = SensorState.SensorError.SENSOR_HOT
            return BannerReading(isActionable = event.actionable, error = sensorError)
        } else if (event.dqFlag == 0xC000) {
            raiseAlarm(11, TEMP_LOW_ERROR_DESC)
            val sensorError = SensorState.SensorError.SENSOR_COLD
            return BannerReading(isActionable = event.actionable, error = sensorError)
        } else if (event.dqFlag < 0x10000 && event.dqFlag >= 0x8000) {
            // Reached only for flags from 0x8000 through 0xFFFF other than 0xA000 and 0xC000, for
            // example 0x9000. Flags at or above 0x10000 fall through to the final branch.
            val sensorError = SensorState.SensorError.INVALID_DATA
            return BannerReading(
                isActionable = event.actionable,
                error = sensorError,
                otherError = ErrorCode.ZeroReading
            )
        } else {
            // Covers dqFlag 0 and any flag not matched above. The banner takes the sensor's own
            // error, or INVALID_DATA when there is no sensor state.
            val sensorError =
                appCore.sensorState?.sensorError ?: SensorState.SensorError.INVALID_DATA
            val esaFlag = appCore.sensorState?.esaCheck ?: 0
            return BannerReading(event, esaFlag, sensorError)
        }
    }

    /**
     * Used for no-measurement events. It checks only BLE state, so the result is BleOff when BLE
     * is disabled and SignalLoss otherwise, whatever the sensor state.
     */
    private fun createNoDataBanner(): BannerReading {
        val banner = if (appCore.phoneState.getPhoneServiceState(PhoneService.BLE) ==
            PhoneServiceState.DISABLE
        ) {
            BannerReading(otherError = ErrorCode.BleOff)
        } else {
            BannerReading(otherError = ErrorCode.SignalLoss)
        }
        return banner
    }

    /**
     * Rebuilds the banner without a live reading event. With BLE off it emits BleOff stamped with
     * the current time. With a null sensorState it emits nothing. Expired, insertion-failure and
     * warm-up errors set a fixed BannerState at once, and error values not listed in the when emit
     * nothing.
     */
    private fun refreshBanner() {
        if (appCore.phoneState.getPhoneServiceState(PhoneService.BLE) ==
            PhoneServiceState.DISABLE
        ) {
            val bannerReading = BannerReading(otherError = ErrorCode.BleOff)
            updateBannerAndGraph(bannerReading, AppClock.getCurrentTime())
        } else {
            appCore.sensorState?.let { sensorState ->
                var bannerReading: BannerReading? = null
                // Starts as the current time and is replaced by the stored reading's timestamp
                // once a latest reading is found.
                var readingTimeUTC: Date = AppClock.getCurrentTime()

                with(sensorState) {
                    when (this.sensorError) {
                        SensorState.SensorError.SENSOR_ESA_CHECK,
                        SensorState.SensorError.SENSOR_NO_ERROR -> {

                            // With no active sensor or no stored reading, bannerReading stays null
                            // and the final let emits nothing.
                            val sensor = SensorRepository.findActiveSensor()
                            val latestReading = sensor?.let {
                                GlucoseReadingRepository.getLatestReadingForSensor(it)
                            }
                            latestReading?.let { reading ->

                                readingTimeUTC = reading.timestampUTC
                                with(reading) {
                                    if (AppClock.currentTimeMillis() - this.timestampUTC.time > 5L * 60 * 1000) {
                                        bannerReading =
                                            BannerReading(otherError = ErrorCode.SignalLoss)
                                    } else if (sensorState.esaCheck != 0) {
                                        // Unlike computeBannerReading, ESA is tested here after
                                        // staleness and on a nonzero esaCheck rather than on
                                        // sensorError. A nonzero esaCheck therefore overrides
                                        // every dqFlag branch below.
                                        val sensorError =
                                            SensorState.SensorError.SENSOR_ESA_CHECK
                                        bannerReading = BannerReading(
                                            esaDuration = appCore.sensorState!!.esaCheck,
                                            error = sensorError
                                        )
                                    } else if (dqFlag == 0x0002) {
                                        // The stored entity keeps actionable as an Int. Only 1
                                        // counts as actionable, and any other value gives false.
                                        val actionable = this.actionable == 1
                                        val sensorError = SensorState.SensorError.INVALID_DATA
                                        bannerReading = BannerReading(
                                            isActionable = actionable,
                                            error = sensorError,
                                            otherError = ErrorCode.ZeroReading
                                        )
                                    } else if (dqFlag == 0xA000) {
                                        raiseAlarm(10, TEMP_HIGH_ERROR_DESC)
                                        val actionable = this.actionable == 1
                                        val sensorError = SensorState.SensorError.SENSOR_HOT
                                        bannerReading = BannerReading(
                                            isActionable = actionable,
                                            error = sensorError
                                        )
                                    } else if (dqFlag == 0xC000) {
                                        raiseAlarm(11, TEMP_LOW_ERROR_DESC)
                                        val actionable = this.actionable == 1
                                        val sensorError = SensorState.SensorError.SENSOR_COLD
                                        bannerReading = BannerReading(
                                            isActionable = actionable,
                                            error = sensorError
                                        )
                                    } else if (dqFlag < 0x10000 && dqFlag >= 0x8000) {
                                        val actionable = this.actionable == 1
                                        val sensorError = SensorState.SensorError.INVALID_DATA
                                        bannerReading = BannerReading(
                                            isActionable = actionable,
                                            error = sensorError,
                                            otherError = ErrorCode.ZeroReading
                                        )
                                    } else {
                                        // Reached for dqFlag 0 and any unmatched flag. It mirrors
                                        // the final branch of computeBannerReading but passes the
                                        // stored entity instead of the event.
                                        val sensorError =
                                            appCore.sensorState?.sensorError
                                                ?: SensorState.SensorError.INVALID_DATA
                                        bannerReading = BannerReading(
                                            reading, sensorState.esaCheck,
                                            sensorError
                                        )
                                    }

                                }
                            }
                        }
                        SensorState.SensorError.SENSOR_EXPIRED -> {
                            // Bumping the generation makes any pending BannerReadingUpdate
                            // coroutine drop its result. Without it, an older reading banner could
                            // land after this failure banner and replace it.
                            bannerGeneration++
                            bannerAndGraphEvent.value = BannerState.SensorFailureBanner
                        }
                        SensorState.SensorError.SENSOR_IN_WARMUP -> {
                            bannerGeneration++
                            bannerAndGraphEvent.value = BannerState.WarmupBanner
                        }
                        SensorState.SensorError.SENSOR_INSERTION_FAILURE -> {
                            bannerGeneration++
                            bannerAndGraphEvent.value = BannerState.SensorFailureBanner
                        }
                        else -> {
                        }
                    }
                }
                // Only the reading branches assign bannerReading, so the fixed BannerState
                // branches and the ignored errors never reach updateBannerAndGraph.
                bannerReading?.let {
                    updateBannerAndGraph(it, readingTimeUTC)
                }
            }
        }
    }

    /**
     * Claims a generation number, then launches a coroutine that awaits the note lookup before
     * emitting. Example: call A takes generation 5 and call B takes 6. If A's lookup finishes
     * last, A sees bannerGeneration 6, not 5, and is dropped, so B's banner stays.
     */
    private fun updateBannerAndGraph(bannerReading: BannerReading, realTimeUTC: Date) {
        TAG
        "updateBannerAndGraph lc " + bannerReading.lifeCount
        val generation = ++bannerGeneration
        viewModelScope.launch {
            // The note lookup runs on the IO dispatcher. The result is set back on the main thread.
            val latestNote = withContext(Dispatchers.IO) {
                // A note prompt is offered only when no note matches the latest reading
                NoteRepository.findNoteMatchingLatestReading()
            }
            // A newer banner update supersedes this one.
            if (generation == bannerGeneration) {
                bannerAndGraphEvent.value =
                    BannerState.BannerReadingUpdate(bannerReading, realTimeUTC, latestNote == null)
            }

        }
    }

    /**
     * Reads the shared HomeScreenState flag each call, so it reflects whatever another component
     * last set.
     */
    fun isMaskedMode(): Boolean {
        return HomeScreenState.isMaskedMode
    }

    /**
     * Does nothing for a null reading or a dqFlag of 0. Otherwise bitLabel turns the flag into the
     * description string, and the flag is logged as alarm code 373.
     */
    fun logReadingDqFlag(latestReading: GlucoseReadingEntity?) {
        if (latestReading != null && latestReading.dqFlag != 0) {
            val dqFlag = latestReading.dqFlag
            val dqString = bitLabel(dqFlag)
            raiseAlarm(373, dqString)
            "UpdateAppEventLog called for reading " + latestReading.lifeCount + ", dqFlag " + dqFlag + ", dqString " + dqString
        }

    }

    /**
     * Only AMSensorWearDurationUpdateEvent is handled, and every other event type is ignored. The
     * collection runs until viewModelScope is cancelled when the view model is cleared.
     */
    fun observeAlarmServiceEvents() {
        SensorBaseRepository.getAlarmServiceEventsAsFlow(RECEIVER_ID_HOME_FRAGMENT_VIEW_MODEL)
            .onEach { alarmServiceEvent ->
                if (alarmServiceEvent is AMSensorWearDurationUpdateEvent) {
                    TAG
                    "getAlarmServiceEvents AMSensorWearDurationUpdateEvent remainingWearDuration " + alarmServiceEvent.remainingWearDuration
                    val remainingWearDuration = alarmServiceEvent.remainingWearDuration
                    _wearDurationLiveData.postValue(ConsumableEvent(remainingWearDuration))
                }
            }.launchIn(viewModelScope)

    }

    /**
     * Exposes the LiveEvent as read-only LiveData, so only this class can emit banner states.
     */
    fun getBannerAndGraphEvent(): LiveData<BannerState> {
        return bannerAndGraphEvent
    }


    /**
     * Routes three event kinds into the banner. A reading change is classified directly. A
     * phone-state change always refreshes, for example when BLE is toggled. A sensor-state change
     * refreshes only while the sensor error is SENSOR_ESA_CHECK, and all other sensor-state
     * changes are ignored here.
     */
    fun observeBannerAndGraphUpdates() {
        SensorBaseRepository.getBannerAndGraphEventsAsFlow(RECEIVER_ID_HOME_FRAGMENT_VIEW_MODEL)
            .onEach { aCEvent ->
                when (aCEvent) {
                    is ACCurrentReadingChangeEvent -> {
                        TAG
                        "getBannerAndGraphUpdateState aCEvent ACCurrentReadingChangeEvent lc " + aCEvent.lifeCount + " currentGlucose " + aCEvent.currentGlucose

                        // computeBannerReading runs inside the collector, so any hot or cold alarm
                        // is raised before the note lookup starts.
                        updateBannerAndGraph(computeBannerReading(aCEvent), aCEvent.readingTimeUTC)
                    }

                    is ACPhoneStateChangeEvent -> {
                        TAG
                        refreshBanner()
                    }

                    is ACSensorStateChangeEvent -> {
                        if (appCore.sensorState != null &&
                            appCore.sensorState!!.sensorError ==
                            SensorState.SensorError.SENSOR_ESA_CHECK
                        ) {
                            TAG
                            "getBannerAndGraphUpdateState aCEvent ACSensorStateChangeEvent sensorState " + appCore.sensorState

                            refreshBanner()
                        }
                    }

                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Expects every element of this flow to be a SensorLifeCountEvent, and the cast throws for any
     * other type. Each event triggers a full refreshBanner from the stored data.
     */
    fun observeHistoricalRecords() {
        SensorBaseRepository.getDBHistoricalRecordsAvailableEventAsFlow(
            RECEIVER_ID_HOME_FRAGMENT_VIEW_MODEL
        )
            .onEach { sensorLifeCountEvent ->
                sensorLifeCountEvent as SensorLifeCountEvent
                TAG
                "getDBHistoricalRecordsAvailableEventState initialLifeCount " + sensorLifeCountEvent.initialLifeCount + " totalReadings " + sensorLifeCountEvent.totalReadings
                refreshBanner()

            }
            .launchIn(viewModelScope)
    }

    /**
     * The home chart is the one drawn while the home screen is showing; the logbook's chart is
     * drawn after the home screen has gone.
     */
    fun isHomeChart(): Boolean {
        return HomeScreenState.isHomeFragmentVisible
    }

    fun isMaskedReadingShown(): Boolean {
        return HomeScreenState.isHomeFragmentVisible
    }

    /**
     * Returns whatever setReading or setReadingTimestamp last left in HomeScreenState, including
     * the zero-valued placeholder after a null reading.
     */
    fun getReading(): GlucoseReading {
        val homeScreenState = HomeScreenState
        val reading = homeScreenState.homeReading
        "getReading lc " +
                reading.lifeCount +
                " mgdl " +
                reading.glucoseMgdL +
                " utc " +
                reading.timestampUTC
        return reading

    }

    /**
     * Only AMNoMeasurementEvent is handled. The banner is stamped with the event's notifyTime and
     * goes through updateBannerAndGraph, so it takes part in the note lookup and generation
     * ordering.
     */
    fun observeSignalLossState() {
        SensorBaseRepository.getSensorSignalLossEventAsFlow(
            RECEIVER_ID_HOME_FRAGMENT_VIEW_MODEL
        )
            .onEach { sensorSgGraphEvent ->

                if (sensorSgGraphEvent is AMNoMeasurementEvent) {
                    TAG
                    val bannerReading = createNoDataBanner()
                    updateBannerAndGraph(bannerReading, sensorSgGraphEvent.notifyTime)

                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Read-only view of the wear-duration holder. Values arrive via postValue, so observers get
     * them on the main thread.
     */
    fun getWearDurationLiveData(): LiveData<ConsumableEvent<Int>> {
        return _wearDurationLiveData
    }

    /**
     * Updates the in-memory flag immediately and persists it under USER_IS_HOME_SCREEN. apply
     * writes to disk asynchronously, but the preference change is visible in memory at once.
     */
    fun setUserIsHomeScreen(userIsHomeScreen: Boolean) {
        HomeScreenState.isHomeFragmentVisible = userIsHomeScreen
        DeviceInfo.PrefsHolder().sharedPrefs.edit()
            .putBoolean("USER_IS_HOME_SCREEN", userIsHomeScreen).apply()
    }

    /**
     * A null reading stores a placeholder: zero values, the current time in the device's default
     * time zone, an undetermined trend and alarm status, and belowRange. A non-null reading is
     * mapped field by field, with its timestamp zoned by the reading's own time zone. If either
     * fromRawValue returns null, the !! throws.
     */
    fun setReading(latestReading: GlucoseReadingEntity?) {
        val homeScreenState = HomeScreenState

        homeScreenState.homeReading = latestReading?.let {
            "setReading lc " +
                    latestReading.lifeCount +
                    " mgdl " +
                    latestReading.currentGlucose +
                    " utc " +
                    latestReading.timestampUTC
            val zdt = Clock.toZonedDateTime(
                it.timeZone,
                latestReading.timestampUTC
            )
            GlucoseReading(
                recordNumber = latestReading.id.toLong(),
                sensorSerialNumber = latestReading.sensor?.serialNumber
                    ?: "serialNumber",
                zonedTimestamp = zdt,
                rawGlucoseValue = latestReading.currentGlucose,
                isRealTime = true,
                trend = GlucoseTrend.fromRawValue(latestReading.trend)!!,
                isActionable = latestReading.actionable == 1,
                lifeCount = latestReading.lifeCount,
                alarmPresentFlag = latestReading.alarmPresentFlag,
                alarmRemoveFlag = latestReading.alarmRemoveFlag,
                alarmEpisodeFlag = latestReading.alarmEpisodeFlag,
                glycemicAlarmStatus = GlycemicAlarmStatus.fromRawValue(
                    latestReading.glycemicAlarmStatus
                )!!,
                uncappedGlucose = latestReading.uncappedGlucose,
                historicGlucose = latestReading.historicGlucose,
                isViewed = latestReading.viewed,
                extendedUDOflag = latestReading.extendedUDOflag,
                // Out-of-range values fall back to the last range
                readingRange = GlucoseReading.ReadingRange.values().let { ranges ->
                    if (latestReading.resultRange < GlucoseReading.ReadingRange.aboveRange.rawValue) {
                        // resultRange is used directly as an index into values(), so a value below
                        // aboveRange.rawValue selects the constant at that position.
                        ranges[latestReading.resultRange]
                    } else {
                        // Any resultRange at or above aboveRange.rawValue, including aboveRange's
                        // own value, maps to the last constant of values().
                        ranges[ranges.size - 1]
                    }
                },
                adjustUtc = true
            )
        } ?: GlucoseReading(
            recordNumber = 0L,
            sensorSerialNumber = "serialNumber",
            zonedTimestamp = Clock.toZonedDateTime(
                TimeZone.getDefault()
                    .getID(),
                AppClock.getCurrentTime()
            ),
            rawGlucoseValue = 0.0,
            isRealTime = true,
            trend = GlucoseTrend.NOT_DETERMINED,
            isActionable = false,
            lifeCount = 0,
            alarmPresentFlag = 0,
            alarmRemoveFlag = 0,
            alarmEpisodeFlag = 0,
            glycemicAlarmStatus = GlycemicAlarmStatus.ALARM_NOT_DETERMINED,
            uncappedGlucose = 0.0,
            historicGlucose = 0.0,
            isViewed = false,
            extendedUDOflag = 0,
            readingRange = GlucoseReading.ReadingRange.belowRange,
            adjustUtc = true
        )
    }

    /**
     * Overwrites only the timestamp of the current home reading and keeps every other field. Call
     * setReading first if a specific reading is wanted rather than whatever is stored.
     */
    fun setReadingTimestamp(date: Date) {
        val homeScreenState = HomeScreenState
        homeScreenState.homeReading.timestampUTC = date
        "setReading lc " +
                homeScreenState.homeReading.lifeCount +
                " mgdl " +
                homeScreenState.homeReading.glucoseMgdL +
                " utc " +
                homeScreenState.homeReading.timestampUTC
    }

}

/*
 * Keeps one shared SensorState for the current sensor. It loads that state from CorePreferences
 * when the singleton is built and writes it back each time the whole state is replaced. The two
 * update overloads take app events and mobile-services events: activation builds a fresh state,
 * and warmup, wear, glucose, disconnect, error and ESA events change fields of the held state.
 * Field changes go through the SensorState object, not through the private setter, so only
 * whole-state assignments reach store(). When a sensor ends or reports an error,
 * checkBleCharacterization checks its reading count and disconnect count and may post low-data or
 * high-disconnect app events.
 */
package com.renlalio.trident.app.core.sensor

import com.renlalio.trident.app.alarms.ErrorType
import com.renlalio.trident.app.alarms.SensorInfo
import com.renlalio.trident.app.alarms.SensorState2
import com.renlalio.trident.app.core.state.CorePreferences
import com.renlalio.trident.app.alarms.detection.AppEventRepository
import com.renlalio.trident.app.alarms.detection.GlucoseReadingRepository
import com.renlalio.trident.app.alarms.detection.SensorRepository
import com.renlalio.trident.app.entities.EventType
import com.renlalio.trident.app.entities.ProductType
import com.renlalio.trident.app.entities.SensorEntity
import com.renlalio.trident.app.events.GlucoseReadingFromEntityEvent
import com.renlalio.trident.app.events.SensorActivatedEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorEndedEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWarmingUpEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWarmupCompleteEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWearDurationUpdateEvent
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.eventbus.Event
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.frameworks.mobileservices.MSEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DeviceActivatedEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DisconnectEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3ESACheckEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3SensorErrorEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.libre3SensorDriver
import com.renlalio.trident.app.events2.LoggedEvent
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.util.Clock
import com.renlalio.trident.app.util.DateTimeProvider
import com.renlalio.trident.app.util.TimeUtils
import java.time.ZonedDateTime

/**
 * timeOsFunctions only sets the zone of activation timestamps in getSensor; the app events posted
 * in checkBleCharacterization take their time from AppCore.timeOsFunctions instead. appCorePrefs
 * is the persistent store and the fallback source for sensor id and disconnect count.
 */
class SensorStateManager(
    private val timeOsFunctions: DateTimeProvider,
    private val appCorePrefs: CorePreferences
) {

    private val TAG = SensorStateManager::class.java.name

    companion object {
        /**
         * The write inside the synchronized block is seen by threads that read INSTANCE outside
         * the lock.
         */
        @Volatile
        private var INSTANCE: SensorStateManager? = null
        
        /**
         * The argument is used only by the call that creates the instance, and later calls ignore
         * it. Bootstrapper.appCorePrefs must be ready before that first call.
         */
        fun getInstance(timeOsFunctions: DateTimeProvider): SensorStateManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: SensorStateManager(timeOsFunctions, Bootstrapper.appCorePrefs).also {
                    INSTANCE = it
                }
            }
        }
    }

    /**
     * The initializer writes the backing field directly, so loading at construction does not store
     * the state again. Assigning null skips store() and leaves the saved state in preferences.
     */
    var sensorState: SensorState? = loadSensorState()
        private set(value) {
            //Keep user prefs in sync
            value?.let {
                store(it)
            }
            field = value
        }

    init {
        "init: " + sensorState?.sensorId
    }

    /**
     * Returns null unless a serial and a sensor entity are both found and fewer than half the
     * expected readings exist. For example, with wearDuration 100, 49 readings give a ratio of
     * 0.49 and 50 readings give null. A wearDuration of 0 gives null because no count is below 0,
     * so the division is never reached.
     */
    private fun checkBLEDataLessThanFiftyPercent(): Triple<Boolean, Double, String>? {
        // The held state's id comes first, then the id saved in preferences.
        val serialNumber: String = sensorState?.sensorId?:appCorePrefs.sensorId ?: return null
        val sensorEntity = SensorRepository.findBySerialNumber(serialNumber)
        val expectedReads = sensorEntity?.wearDuration ?: return null
        val actualReads = GlucoseReadingRepository.getReadingsForSensor(serialNumber).size
        val isLessThanHalf = actualReads < expectedReads / 2
        if (!isLessThanHalf) return null
        val rawPValue = actualReads.toDouble() / expectedReads
        return Triple(isLessThanHalf, rawPValue, serialNumber)
    }

    /**
     * Runs when a sensor ends or reports an error, before the sensor id is cleared. It may post up
     * to two app events, each on its own condition.
     */
    private fun checkBleCharacterization() {
        // A null result skips the low-reading event, and the disconnect check below still runs.
        val (flagBool, rawPValue, sensorId) = checkBLEDataLessThanFiftyPercent()
            ?: Triple(false, 0.0, sensorState?.sensorId ?: appCorePrefs.sensorId ?: "")
        val pValue = rawPValue.toString()
        val flagDescription = sensorId
        val flag = flagBool

        if (flag) {
            // Post an app event: fewer than half of the expected readings were received.
            AppEventRepository.createAppEvent (
                EventType.BleDataCountLow.rawValue,
                TimeUtils.currentDateTime(AppCore.timeOsFunctions).toDate(),
                Clock.defaultTimeZone().id,
                "",
                "P Value = $pValue for sensor = $flagDescription",
                false, 0
            )
        }

        val bleDisconnectCount = checkNumBLEDisconnects()

        // The check is strict: a count of 5 posts nothing, and 6 posts the event.
        if (bleDisconnectCount > 5) {
            // Post an app event: BLE Disconnect Count is higher than 5.
            AppEventRepository.createAppEvent(
                EventType.BleDisconnectsHigh.rawValue,
                TimeUtils.currentDateTime(AppCore.timeOsFunctions).toDate(),
                Clock.defaultTimeZone().id,
                "",
                "$bleDisconnectCount = number of BLE Disconnects,  for sensor = $flagDescription ",
                false, 0
            )
        }
    }

    /**
     * Falls back to the saved preference count only when there is no held state.
     */
    private fun checkNumBLEDisconnects(): Int {
        return sensorState?.bleDisconnectCount ?:appCorePrefs.bleDisconnectCount
    }

    /**
     * Copies the entity's fields into a SensorInfo. The activation instant stays the same, and
     * only the zone attached to it is the device's current zone from timeOsFunctions.
     */
    private fun getSensor(entity: SensorEntity): SensorInfo {
        val productType = ProductType.fromProductType(entity.productType)?:ProductType.OTHERS
        val sensor = SensorInfo(
            serialNumber = entity.serialNumber,
            deviceAddress = entity.sensorUID,
            productType = entity.productType,
            localization = entity.localization,
            generation = entity.generation,
            hardwareVersion = entity.hwVersion,
            softwareVersion = entity.swVersion,
            sensorActivationTimestampUTC = ZonedDateTime.ofInstant(
                entity.activationDateUTC.toInstant(),
                timeOsFunctions.getCurrentTimeZone().toZoneId()
            ),
            wearDuration = entity.wearDuration,
            currentLifeCount = entity.currentLifeCount,
            status = entity.status
        )

        return sensor
    }

    /**
     * If preferences hold no state, returns null. If the saved id has no matching entity, returns
     * the saved state with its stored sensor info. Otherwise it replaces that info with fresh data
     * from the repository.
     */
    private fun loadSensorState(): SensorState? {
        val sensorState = loadUserPrefSensorState() ?: return null

        val sensorEntity = SensorRepository.findBySerialNumber(sensorState.sensorId) ?: return sensorState

        sensorState.sensor = getSensor(sensorEntity)
        return sensorState
    }

    private fun loadUserPrefSensorState(): SensorState? {
        return appCorePrefs.fullSensorState?.also { state ->
            "UserDefault fetch -" +
                    "\n sensorId: ${state.sensorId}" +
                    "\n state: ${state.state}" +
                    "\n sensorState: ${state.sensorLifeState}" +
                    "\n sensorError: ${state.sensorError}" +
                    "\n esaCheck: ${state.esaCheck}" +
                    "\n remainingWarmup: ${state.remainingWarmup}" +
                    "\n remainingWear: ${state.remainingWear}" +
                    "\n paired: ${state.paired}" +
                    "\n naiEnabled: ${state.naiEnabled}\n"

        }
    }

    private fun store(sensorState: SensorState) {
        appCorePrefs.fullSensorState = sensorState
    }

    /**
     * The only public way to replace the whole state, and it goes through the setter, so the new
     * state is stored.
     */
    fun sensorState(sensorState: SensorState) {
        this.sensorState = sensorState
    }


    /**
     * Event types not listed in the when block are ignored.
     */
    fun update(event: Event) {
        "update: $event"
        when (event) {
            is SensorActivatedEvent -> {
                "update DBSensorActivatedEvent: event.serialNumber ${event.serialNumber}"
                // An unknown serial leaves the current state untouched.
                val sensorEntity = SensorRepository.findBySerialNumber(event.serialNumber)?: return

                // Minutes elapsed since the sensor was activated
                var currentLifeCount = Math.abs(((AppClock.currentTimeSeconds() -  (event.activationDateUTC.time / 1000)) / 60).toInt())
                "update currentLifeCount: $currentLifeCount sensorEntity.activationDate ${sensorEntity.activationDateUTC} " +
                        " sensorEntity.activationDate.time ${sensorEntity.activationDateUTC.time}"
                // These changes land on the previous state object, which the new SensorState built
                // below replaces.
                sensorState?.paired = true
                sensorState?.sensorId = event.serialNumber

                // Starts in warmup. The two checks below can move it to ready and then to ended,
                // and the expiry check wins because it runs last.
                var currentState = SensorState.SensorStateValue.SENSOR_WARMUP
                var currentState2 = SensorState2.WARMUP
                var currentError = SensorState.SensorError.SENSOR_IN_WARMUP

                // Counts are in minutes. With a warmup of 60, a life count of 60 is already READY.
                if (currentLifeCount >= event.warmupDuration) {
                    currentState = SensorState.SensorStateValue.SENSOR_ACTIVE
                    currentState2 = SensorState2.READY
                    currentError = SensorState.SensorError.SENSOR_NO_ERROR
                }

                // Expiry is strict and uses the entity's wearDuration, while remainingWear below
                // uses the event's. With a duration of 100, a life count of 100 is still active
                // and 101 is ended.
                if (currentLifeCount > sensorEntity.wearDuration) {
                    sensorState?.sensorLifeState = SensorState2.EXPIRED
                    currentState = SensorState.SensorStateValue.SENSOR_ENDED
                    currentState2 = SensorState2.EXPIRED
                    currentError = SensorState.SensorError.SENSOR_EXPIRED
                    sensorState?.paired = false
                }

                // The new state always has paired = true, esaCheck 0 and bleDisconnectCount 0,
                // even when it is built as expired. With warmup 60 and a life count of 45,
                // remainingWarmup is 15. With wear 100 and a life count of 105, remainingWear is
                // -5.
                val sensorState = SensorState (
                    state = currentState,
                    sensorId = event.serialNumber,
                    sensorState = currentState2,
                    sensorError = currentError,
                    esaCheck = 0,
                    remainingWarmup = if (currentLifeCount >= event.warmupDuration) 0 else (event.warmupDuration - currentLifeCount),
                    remainingWear = event.wearDuration - currentLifeCount,
                    paired = true,
                    naiEnabled = false,
                    sensor = getSensor(sensorEntity),
                    bleDisconnectCount = 0
                )

                // Goes through the private setter, so the new state is written to preferences.
                this.sensorState = sensorState
                // This is the local object, the same one now held by the property. It keeps the
                // error the setter has stored.
                sensorState?.sensorError = currentError
            }

            is GlucoseReadingFromEntityEvent -> {
                sensorState?.paired = true
                // A reading of zero or below leaves any existing error in place.
                if (event.currentGlucose > 0) {
                    sensorState?.sensorError = SensorState.SensorError.SENSOR_NO_ERROR
                }
            }
            is AMSensorWarmingUpEvent -> {
                "AMSensorWarmingUpEvent: ${event.remainingMinutes}"
                sensorState?.sensorLifeState = SensorState2.WARMUP
                sensorState?.remainingWarmup = event.remainingMinutes
            }
            is AMSensorWarmupCompleteEvent -> {
                sensorState?.sensorLifeState = SensorState2.READY
                sensorState?.remainingWarmup = 0
            }
            is AMSensorWearDurationUpdateEvent -> {
                "AMSensorWearDurationUpdateEvent: ${event.remainingWearDuration}"
                sensorState?.remainingWear = event.remainingWearDuration
            }
            is AMSensorEndedEvent -> {
                sensorState?.sensorLifeState = SensorState2.EXPIRED
                sensorState?.remainingWear = 0
                // Runs after the state is marked expired but while the sensor id is still set, so
                // the checks find this sensor's data.
                checkBleCharacterization()
                libre3SensorDriver.runAvgRssiErrorCheck()
            }
        }
        "sensorState: ${sensorState?.sensorLifeState} sensorError: ${sensorState?.sensorError} remainingWarmup: ${sensorState?.remainingWarmup} remainingWear: ${sensorState?.remainingWear}"
    }

    /**
     * A separate overload for mobile-services events, and Kotlin picks it by the argument's static
     * type. Events not listed in the when block are ignored.
     */
    fun update(msEvent: MSEvent) {
        when (msEvent) {
            is MSLibre3DeviceActivatedEvent -> {
                sensorState?.paired = true
                sensorState?.sensorId = msEvent.serialNumber
                "MSLibre3DeviceActivatedEvent: ${msEvent.serialNumber}"
            }
            is MSLibre3DisconnectEvent -> {
                // A disconnect clears pairing and the id and sets a transmission error. The
                // disconnect count is reset only when an activation builds a new state.
                sensorState?.paired = false
                sensorState?.sensorId = ""
                sensorState?.sensorError = SensorState.SensorError.SENSOR_TRANSMISSION_ERROR
                // Adds one to the count on each disconnect.
                sensorState?.bleDisconnectCount = (sensorState?.bleDisconnectCount ?: 0) + 1
                "MSLibre3DisconnectEvent: ${msEvent.serialNumber}"
            }
            is MSLibre3SensorErrorEvent -> {
                "MSLibre3SensorErrorEvent: ${msEvent.errorCode}"
                // The error comes from the event's code, and the sensor id is cleared after the BLE
                // check below runs.
                val nextState = SensorState.from(msEvent)
                sensorState?.sensorError = nextState
                sensorState?.paired = false
                sensorState?.state = SensorState.SensorStateValue.SENSOR_ENDED
                sensorState?.sensorLifeState = SensorState2.ENDED
                "MSLibre3SessionEndEvent: state is - ${sensorState?.sensorLifeState} "
                // Clearing the id first would make the reading lookup and the event messages use
                // the cleared id instead of this sensor's.
                checkBleCharacterization()
                sensorState?.sensorId = ""
            }

            is MSLibre3ESACheckEvent -> {
                "MSLibre3ESACheckEvent: ${msEvent.remainingDurationMinutes}"
                // The error and remaining minutes are set even when no active sensor is found
                // below.
                sensorState?.sensorError = SensorState.SensorError.SENSOR_ESA_CHECK
                sensorState?.esaCheck = msEvent.remainingDurationMinutes
                "MSLibre3ESACheckEvent: ${sensorState?.esaCheck} " +
                        " Error: ${sensorState?.sensorError}"
                // With no active sensor, no logged event is sent.
                val sessionSensorEnt = SensorRepository.findActiveSensor()
                val sessionSensor: String? = sessionSensorEnt?.serialNumber

                if (sessionSensor != null) {
                    // Looks for earlier code 380 events from the active sensor's activation time
                    // onward, the same code used for the event sent below.
                    val eventList = AppEventRepository.getEventsByErrorCodeSince(380, sessionSensorEnt.activationDateUTC)
                    // all() on an empty list is true, so the event is sent unless a code 380 event
                    // since the sensor's activation already carries this serial, which the logged
                    // event stores as its params.
                    val empty = eventList.all { it.eventParams != sessionSensor }

                    if (empty) {
                        // Send the ESA error event only once per sensor
                        val loggedEvent = LoggedEvent(
                            sessionSensor, 380, ErrorType.SensorException.rawValue, true
                        )
                        // Goes through the shared EventBus rather than straight to
                        // AppEventRepository.
                        EventBus.getInstance().sendEvent(loggedEvent)
                    }
                }
            }
        }
    }
}

/*
 * AppCore is a singleton that holds the app's current view of the sensor, the phone, the
 * application status and the latest glucose reading, and relays changes to that state. It
 * registers three handlers on its own RxEventBus under one receiver ID: one for database events,
 * one for alarm events and one for mobile-service events. Most handlers follow the same path:
 * update the matching manager, read the new state back, then send an AC change event carrying it.
 * subscribeToEventBus must run before any of this happens, and it also reloads the recent sensor
 * serials from the repository. Supported puck generations are read from configuration on first use
 * and cached.
 */
package com.renlalio.trident.app.frameworks.core

import android.bluetooth.BluetoothAdapter
import android.os.Bundle
import com.renlalio.trident.app.alarms.ErrorType
import com.renlalio.trident.app.core.AppCoreEvents.ACApplicationStateChangeEvent
import com.renlalio.trident.app.core.AppCoreEvents.ACCurrentReadingChangeEvent
import com.renlalio.trident.app.core.AppCoreEvents.ACPhoneStateChangeEvent
import com.renlalio.trident.app.core.AppCoreEvents.ACSensorStateChangeEvent
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.core.currentreading.ACCurrentReadingManager
import com.renlalio.trident.app.core.managers.AlarmStatusManager
import com.renlalio.trident.app.core.managers.PhoneStateManager
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.core.sensor.SensorStateManager
import com.renlalio.trident.app.core.state.application.ApplicationStatus
import com.renlalio.trident.app.core.state.phone.PhoneState
import com.renlalio.trident.app.events.DbEvent
import com.renlalio.trident.app.events.GlucoseReadingFromEntityEvent
import com.renlalio.trident.app.events.SensorActivatedEvent
import com.renlalio.trident.app.entities.EventType
import com.renlalio.trident.app.entities.GlucoseSnapshot
import com.renlalio.trident.app.entities.SensorState2
import com.renlalio.trident.app.events2.LoggedEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMAlarmNotifyEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMNoMeasurementEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorEndedEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWarmingUpEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWarmupCompleteEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWearDurationUpdateEvent
import com.renlalio.trident.app.frameworks.eventbus.RxEventBus
import com.renlalio.trident.app.frameworks.mobileservices.MSEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3AuthenticationFailedEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3AuthorizationFailedEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DeviceActivatedEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DeviceBLEStateChangeEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3ESACheckEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3SensorErrorEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3SessionEndEvent
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.sensor.RealmInitializer
import com.renlalio.trident.app.sensor.SensorEventHandler
import com.renlalio.trident.app.alarms.detection.AlarmEventRecorder
import com.renlalio.trident.app.alarms.detection.AppEventRepository
import com.renlalio.trident.app.alarms.detection.SensorEventRepository
import com.renlalio.trident.app.alarms.detection.SensorRepository
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.upload.libreView.LVDataUploadEvent
import com.renlalio.trident.app.util.Clock
import com.renlalio.trident.app.util.DateTimeProvider
import com.renlalio.trident.app.util.TimeZoneHolder
import java.util.Date
import java.util.LinkedList
import java.util.TimeZone

/**
 * The object is built on first access, and its properties are set in declaration order, so
 * anything read at construction must be ready by then.
 */
object AppCore: ApplicationCore{
    /**
     * Every register and unRegister call uses this one ID, so unsubscribeFromEventBus removes all
     * three handlers together.
     */
    const val RECEIVER_ID_APP_CORE = "RECEIVER_ID_APP_CORE"

    private val TAG = AppCore::class.java.name
    /**
     * Each AC change event sent here and each handler registered here goes through this one bus
     * instance.
     */
    private val rxEventBus = RxEventBus()

    /**
     * Stays "0" until setReceiverID is called; the receiverID getter only returns it.
     */
    private var receiverId = "0"

    /**
     * An empty list means the generations have not been loaded yet; the getter fills it on first
     * read and returns the cached list after that.
     */
    private var puckGenerations: List<Int> = emptyList()

    private val phoneStateManager = PhoneStateManager
    /**
     * Read from Bootstrapper when AppCore is first touched, so Bootstrapper must already hold its
     * state manager by then.
     */
    private val applicationStateManager = Bootstrapper.appStateManager
    private val currentReadingManager = ACCurrentReadingManager
    private val alarmStatusManager = AlarmStatusManager

    /**
     * Most recent serial first; updateLastUsedSerial keeps at most MAX_LAST_USED_SENSORS entries,
     * and updateLastUsedSerialFromDb rebuilds the whole list.
     */
    private val usedSensorSerials: LinkedList<String> = LinkedList()

    override val receiverID: String
        get() { return receiverId }

    override val supportedPuckGenerations: List<Int>
        get() {
            // The configuration is only read while the cache is empty, so a change in
            // configuration is not seen after the first successful read.
            if (puckGenerations.isEmpty()) {
                val prodPuckGens = AppConfig.retrieveConfigurationForKey(
                    AppConfigConstKeys.UserSettingsKeys.PuckGens.toString()
                )

                // All whitespace is removed before splitting, so a value of " 1, 2,3 " becomes
                // "1,2,3" and then [1, 2, 3]. Any entry that is not an integer makes toInt throw,
                // and in that case nothing is cached.
                puckGenerations = prodPuckGens.toString()
                    .replace("\\s".toRegex(), "")
                    .split(",")
                    .map { it.toInt() }

                "Supported puck generations $puckGenerations"
            }
            return puckGenerations
        }


    val currentReading: GlucoseSnapshot?
        get() {
            return currentReadingManager.getCurrentReading()
        }

    override val sensorState: SensorState?
        get() {
             // sensorStateManger is declared further down, but this getter only runs after the
             // object is initialised, so by then it is set.
             return sensorStateManger.sensorState
        }

    val phoneState: PhoneState
        get() {
            return phoneStateManager.phoneState
        }

    override val lastUsedSensors: List<String>
        get() {
            // Hands back the same LinkedList, not a copy, so a caller holding it will see later
            // updates and the rebuild done at subscribe time.
            return usedSensorSerials
        }


    fun setReceiverID(receiverID: String) {
        receiverId = receiverID
    }

    /**
     * Does nothing when there is no sensor state, no sensor, or no device address. Otherwise the
     * address is turned into a device handle, and that handle is deactivated.
     */
    fun terminateSensor() {
        val serviceAdaptor = Bootstrapper.serviceAdaptor
        sensorState?.sensor?.deviceAddress?.let {
            val deviceHandle = serviceAdaptor.getDeviceHandle(it)
            serviceAdaptor.deActivateDevice(deviceHandle)
        }
    }


    fun initPhoneState() {
        // getDefaultAdapter returns null on a device without Bluetooth. BLE only counts as enabled
        // when an adapter exists and is switched on. Unlike setPhoneState, this sends no change
        // event.
        val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
        var bleState = PhoneState.PhoneServiceState.DISABLE
        if ((bluetoothAdapter != null) && (bluetoothAdapter.isEnabled)) {
            bleState = PhoneState.PhoneServiceState.ENABLE
        }

        phoneStateManager.setPhoneState(PhoneState.PhoneService.BLE, bleState)
    }

    /**
     * The service defaults to ENABLE when no state is given. The event carries the whole phone
     * state after the update, not just the service that changed.
     */
    fun setPhoneState(phoneService: PhoneState.PhoneService, phoneServiceState: PhoneState.PhoneServiceState = PhoneState.PhoneServiceState.ENABLE) {
        phoneStateManager.setPhoneState(phoneService, phoneServiceState)
        val event = ACPhoneStateChangeEvent(phoneStateManager.phoneState)
        rxEventBus.send(event)
    }

    /**
     * Removes all three registrations made by subscribeToEventBus, matching the same receiver ID
     * and event classes.
     */
    fun unsubscribeFromEventBus() {
        rxEventBus.unRegister(RECEIVER_ID_APP_CORE, DbEvent::class.java)
        rxEventBus.unRegister(RECEIVER_ID_APP_CORE, AMEvent::class.java)
        rxEventBus.unRegister(RECEIVER_ID_APP_CORE, MSEvent::class.java)
    }

    // Add a serial number to a list as a FIFO of MAX_LAST_USED_SENSORS
    fun updateLastUsedSerial(serial: String) {

        "updateLastUsedSerial: Sensor " + serial

        // A serial that is already in the list is left where it is, so its position is not
        // refreshed.
        val found = usedSensorSerials.firstOrNull { it == serial }
        if (found == null) {
            usedSensorSerials.addFirst(serial)
            // For example, [B, A] plus C gives [C, B, A]. Adding D then gives [D, C, B, A], which
            // is over 3, so A is dropped to leave [D, C, B].
            if (usedSensorSerials.size > MAX_LAST_USED_SENSORS) {
                usedSensorSerials.removeLast()
            }

            "updateLastUsedSerial: Sensors " + usedSensorSerials
        }
        else {
            "updateLastUsedSerial: $serial already exists"
        }
    }
    /**
     * Supplies the current date from Clock and the default time zone wrapped by TimeZoneHolder. It
     * is handed to the sensor state manager below.
     */
    val timeOsFunctions = object : DateTimeProvider {
        override fun getCurrentDate(): Date = Clock.now()

        override fun getCurrentTimeZone(): TimeZone = TimeZoneHolder.wrapTimeZone(Clock.defaultTimeZone())
    }

    /**
     * This must come after timeOsFunctions, because Kotlin runs property initialisers in order and
     * the provider has to exist when getInstance receives it.
     */
    val sensorStateManger = SensorStateManager.getInstance(timeOsFunctions)

    private const val MAX_LAST_USED_SENSORS = 3


    /**
     * The handlers are registered first, and only then is the serial list cleared and reloaded
     * from the repository.
     */
    fun subscribeToEventBus() {
            subscribeDatabaseServices()
            subscribeAlarmServices()
            subscribeMobileServices()

            updateLastUsedSerialFromDb()

    }

    private fun subscribeAlarmServices() {
        // Events are matched by subclass in the when below. Any AMEvent subtype that is not listed
        // is ignored without a log.
        rxEventBus.register(RECEIVER_ID_APP_CORE, AMEvent::class.java, false) {
            amEvent: Any? ->
            when (amEvent) {
                is AMSensorWarmingUpEvent -> {
                    // The application status is set and its change event sent before
                    // sensorStateManger sees the event. Listeners therefore get the status change
                    // before the sensor state reflects warm-up.
                    applicationStateManager.applicationStatus = ApplicationStatus.APPSTATEPATCHWARMUP
                    var applicationState = applicationStateManager.applicationStatus
                    val acEvent = ACApplicationStateChangeEvent(applicationState)
                    "subscribeDatabaseServices AMSensorWarmingUpEvent send ACApplicationStateChangeEvent $acEvent"
                    rxEventBus.send(acEvent)

                    sensorStateManger.update(amEvent)

                    // Repository failures are only logged here, so the sensor state change event
                    // below is still sent.
                    try {
                        // The serial is read after sensorStateManger.update, so it comes from the
                        // state that was just updated.
                        val serial = sensorState?.sensorId
                        if (serial != null) {
                            val sensor = SensorRepository.findBySerialNumber(serial)
                            // WARMINGUP is only recorded when the sensor exists in the repository
                            // and is already activated for that serial.
                            if (sensor != null && SensorEventRepository.isActivatedForSerial(serial)) {
                                SensorEventHandler.addSensorEvent(sensor, SensorState2.WARMINGUP)
                            }
                        }
                    }
                    catch(e: Exception) {
                        Logger.error(TAG,"subscribeAlarmServices AMSensorWarmingUpEvent Exception " + e.message)
                    }

                    // send event for state change
                    if (sensorStateManger.sensorState != null) {
                        // When the manager holds no state, the event is not sent and an error is
                        // logged instead; every sensor state branch in this file handles it the
                        // same way.
                        val event = ACSensorStateChangeEvent(sensorStateManger.sensorState!!)
                        "subscribeDatabaseServices AMSensorWarmingUpEvent send ACSensorStateChangeEvent $event"
                        rxEventBus.send(event)
                    }
                    else {
                        Logger.error(TAG,"subscribeDatabaseServices AMSensorWarmingUpEvent cannot be created as SensorState is NULL")
                    }
                }
                is AMSensorWarmupCompleteEvent -> {
                    // Warm-up complete moves the application to the paired status, using the same
                    // status-then-sensor order as warm-up.
                    applicationStateManager.applicationStatus =
                        ApplicationStatus.APPSTATEPATCHPAIRED
                    var applicationState = applicationStateManager.applicationStatus
                    val acEvent = ACApplicationStateChangeEvent(applicationState)
                    "subscribeDatabaseServices AMSensorWarmupCompleteEvent send ACApplicationStateChangeEvent $acEvent"
                    rxEventBus.send(acEvent)

                    sensorStateManger.update(amEvent)

                    try {
                        val serial = sensorState?.sensorId
                        if (serial != null) {
                            val sensor = SensorRepository.findBySerialNumber(serial)
                            // ACTIVATED is recorded whenever the sensor is found. Unlike the
                            // warm-up branch, there is no activation check.
                            if (sensor != null) {
                                SensorEventHandler.addSensorEvent(sensor, SensorState2.ACTIVATED)
                            }
                        }
                    }
                    catch(e: Exception) {
                        Logger.error(TAG,"subscribeAlarmServices AMSensorWarmupCompleteEvent Exception " + e.message)
                    }



                    if (sensorStateManger.sensorState != null) {
                        val event = ACSensorStateChangeEvent(sensorStateManger.sensorState!!)
                        "subscribeDatabaseServices AMSensorWarmupCompleteEvent send ACSensorStateChangeEvent $event"
                        rxEventBus.send(event)
                    }
                    else {
                        Logger.error(TAG,"subscribeDatabaseServices AMSensorWarmupCompleteEvent cannot be created as SensorState is NULL")
                    }
                }

                is AMSensorWearDurationUpdateEvent -> {
                    // A wear-duration update only refreshes and rebroadcasts the sensor state; the
                    // application status is left unchanged.
                    sensorStateManger.update(amEvent)

                    if (sensorStateManger.sensorState != null) {
                        val event = ACSensorStateChangeEvent(sensorStateManger.sensorState!!)
                        "subscribeDatabaseServices AMSensorWearDurationUpdateEvent send ACSensorStateChangeEvent $event"
                        rxEventBus.send(event)
                    }
                    else {
                        Logger.error(TAG,"subscribeDatabaseServices AMSensorWearDurationUpdateEvent cannot be created as SensorState is NULL")
                    }
                }
                is AMSensorEndedEvent -> {
                    // A sensor end sets the ended status, but no sensor event is written to the
                    // repository, unlike the two warm-up branches.
                    applicationStateManager.applicationStatus =
                        ApplicationStatus.APPSTATEPATCHENDED
                    var applicationState = applicationStateManager.applicationStatus
                    val acEvent = ACApplicationStateChangeEvent(applicationState)
                    "subscribeDatabaseServices AMSensorEndedEvent send ACApplicationStateChangeEvent $acEvent"
                    rxEventBus.send(acEvent)

                    sensorStateManger.update(amEvent)

                    if (sensorStateManger.sensorState != null) {
                        val event = ACSensorStateChangeEvent(sensorStateManger.sensorState!!)
                        "subscribeDatabaseServices AMSensorEndedEvent send ACSensorStateChangeEvent $event"
                        rxEventBus.send(event)
                    }
                    else {
                        Logger.error(TAG,"subscribeDatabaseServices AMSensorEndedEvent cannot be created as SensorState is NULL")
                    }
                }
                is AMAlarmNotifyEvent -> {
                    ("subscribeDatabaseServices AMAlarmNotifyEvent amEvent.notifyType " + amEvent.notifyType)
                    ("subscribeDatabaseServices AMAlarmNotifyEvent amEvent "+amEvent)

                    // update from AppCore
                    alarmStatusManager.setCurrentGlucoseAlarmState(amEvent)

                    //update from Alarm record
                    AlarmEventRecorder.onAlarmNotify(amEvent)
                }
                is AMNoMeasurementEvent -> {
                    ("subscribeDatabaseServices AMNoMeasurementEvent amEvent.notifyTime " + amEvent.notifyTime)
                    // The reading is stored from the no-measurement event whatever its type.
                    currentReadingManager.setCurrentReading(amEvent)

                    // For type 51 the stored reading is updated but no ACCurrentReadingChangeEvent
                    // is sent. Every other type sends one.
                    if (amEvent.type != 51) {
                        val currentReading = currentReadingManager.getCurrentReading()
                        val acEvent = ACCurrentReadingChangeEvent(currentReading)
                        ("subscribeDatabaseServices AMNoMeasurementEvent send ACCurrentReadingChangeEvent $acEvent")
                        rxEventBus.send(acEvent)
                        ("Glucose during AMNoMeasurementEvent: " + if (currentReading == null) { "currentGlucose is Empty" } else {currentReading.currentGlucose})
                    }
                }
            }
        }
    }

    private fun subscribeDatabaseServices() {
        // Only SensorActivatedEvent and GlucoseReadingFromEntityEvent are handled; other database
        // events fall through the when without effect.
        rxEventBus.register(RECEIVER_ID_APP_CORE, DbEvent::class.java, false) { dbEvent: Any? ->
            when (dbEvent) {


                is SensorActivatedEvent -> {
                    sensorStateManger.update(dbEvent)

                    if (sensorStateManger.sensorState != null) {
                        val event = ACSensorStateChangeEvent(sensorStateManger.sensorState!!)
                        ("subscribeDatabaseServices DBSensorActivatedEvent send ACSensorStateChangeEvent: " + event)
                        rxEventBus.send(event)
                    }
                    else {
                        Logger.error(TAG,"subscribeDatabaseServices DBSensorActivatedEvent cannot be created as SensorState is NULL")
                    }
                }

                is GlucoseReadingFromEntityEvent -> {
                    // The sensor state is updated from the reading before the current reading is
                    // stored and broadcast.
                    sensorStateManger.update(dbEvent)

                    currentReadingManager.setCurrentReading(dbEvent)
                    ("subscribeDatabaseServices DBRealtimeReadingEvent dbEvent " + dbEvent.debugDescription)

                    val currentReading = currentReadingManager.getCurrentReading()
                    val event = ACCurrentReadingChangeEvent(currentReading)
                    ("subscribeDatabaseServices DBRealtimeReadingEvent send ACCurrentReadingChangeEvent $event")
                    // The reading change is sent even when getCurrentReading returns null, so
                    // listeners must handle a null reading.
                    rxEventBus.send(event)
                }
            }

        }
    }

    private fun subscribeMobileServices() {

        // Each mobile-service event type below gets its own branch. Types with no branch are
        // ignored.
        rxEventBus.register(RECEIVER_ID_APP_CORE, MSEvent::class.java, false) {
                msEvent: Any? ->
            when (msEvent) {

                is MSLibre3DeviceActivatedEvent -> {
                    ("subscribeMobileServices MSLibre3DeviceActivatedEvent sensorUID " + msEvent.deviceUID)

                    // Device activation only updates the sensor state manager. This branch sends
                    // no change event.
                    sensorStateManger.update(msEvent)
                }

                is MSLibre3SensorErrorEvent -> {
                    // A sensor error sets the error status and broadcasts it before the sensor
                    // state is updated, the same order used by the alarm branches.
                    applicationStateManager.applicationStatus =
                        ApplicationStatus.APPSTATEPATCHERROR
                    val applicationState = applicationStateManager.applicationStatus
                    val acEvent = ACApplicationStateChangeEvent(applicationState)
                    "subscribeMobileServices MSLibre3SensorErrorEvent send ACApplicationStateChangeEvent $acEvent"
                    rxEventBus.send(acEvent)

                    sensorStateManger.update(msEvent)

                    if (sensorStateManger.sensorState != null) {
                        val event = ACSensorStateChangeEvent(sensorStateManger.sensorState!!)
                        ("subscribeMobileServices MSLibre3SensorErrorEvent send ACSensorStateChangeEvent $event")
                        rxEventBus.send(event)
                    }
                    else {
                        Logger.error(TAG,"subscribeMobileServices ACSensorStateChangeEvent cannot be created as SensorState is NULL")
                    }
                }

                is MSLibre3ESACheckEvent -> {
                    // ESA check results only refresh the sensor state and rebroadcast it; the
                    // application status is not touched.
                    sensorStateManger.update(msEvent)

                    if (sensorStateManger.sensorState != null) {
                        val event = ACSensorStateChangeEvent(sensorStateManger.sensorState!!)
                        ("subscribeMobileServices MSLibre3ESACheckEvent send ACSensorStateChangeEvent $event")
                        rxEventBus.send(event)
                    }
                    else {
                        Logger.error(TAG,"subscribeMobileServices ACSensorStateChangeEvent cannot be created as SensorState is NULL")
                    }
                }

                is MSLibre3SessionEndEvent -> {
                    // A session end updates and rebroadcasts the sensor state, but unlike
                    // AMSensorEndedEvent it does not change the application status.
                    sensorStateManger.update(msEvent)

                    if (sensorStateManger.sensorState != null) {
                        val event = ACSensorStateChangeEvent(sensorStateManger.sensorState!!)
                        ("subscribeMobileServices MSLibre3SessionEndEvent send ACSensorStateChangeEvent $event")
                        rxEventBus.send(event)
                    }
                    else {
                        Logger.error(TAG,"subscribeMobileServices ACSensorStateChangeEvent cannot be created as SensorState is NULL")
                    }

                }

                is MSLibre3DeviceBLEStateChangeEvent -> {
                    ("subscribeMobileServices MSLibre3DeviceBLEStateChangeEvent msEvent.isBleStateOn " + msEvent.isBleStateOn)

                    // The BLE flag on the event is mapped onto the phone state's BLE service, the
                    // same field that initPhoneState sets from the adapter.
                    val state =  if (msEvent.isBleStateOn) PhoneState.PhoneServiceState.ENABLE else PhoneState.PhoneServiceState.DISABLE
                    phoneStateManager.setPhoneState(PhoneState.PhoneService.BLE, state)
                    val acEvent = ACPhoneStateChangeEvent(phoneStateManager.phoneState)
                    "subscribeMobileServices MSLibre3DeviceBLEStateChangeEvent send ACPhoneStateChangeEvent $acEvent"
                    // A new event is built from the updated phone state and sent; the acEvent
                    // built just above is only used in the log string.
                    rxEventBus.send(ACPhoneStateChangeEvent(phoneStateManager.phoneState))


                    // The flag chooses between the connect and disconnect event types for the
                    // stored app event.
                    val eventType = if (msEvent.isBleStateOn) {
                        EventType.BleConnect.rawValue
                    } else {
                        EventType.BleDisconnect.rawValue
                    }
                    // The timestamp comes from AppClock, and the time zone ID from Clock's default
                    // zone.
                    val date = Date(AppClock.getCurrentTime().time)
                    val timeZone = Clock.defaultTimeZone().id
                    val eventSubType = EventType.BleConnect.rawValue
                    // The app event is stored first, because its ID is needed for the upload
                    // request sent next.
                    val appEvent = AppEventRepository.createAppEvent(eventType, date, timeZone, "","", false, eventSubType)
                    //send for upload
                    rxEventBus.send(LVDataUploadEvent(appEvent.id, RealmInitializer.EventType.BLE_CONNECT))

                    // Only on disconnect is a LoggedEvent also sent, with the AppException error
                    // type.
                    if (msEvent.isBleStateOn.not()) {
                        val errorType = ErrorType.AppException.rawValue
                        rxEventBus.send(LoggedEvent("503", 503, errorType, true))
                    }
                }
                is MSLibre3AuthenticationFailedEvent -> {
                    // The failure is logged to analytics with a type and a timestamp in
                    // milliseconds; no state is changed and nothing is broadcast.
                    val time = AppClock.getCurrentTime().time

                    val params = Bundle()
                    params.putString("type ", AnalyticsKeys.AuthFailureType.BLEAuthFailure.key)
                    params.putLong("timestamp ", time)


                    ServiceDirectory.INSTANCE.analyticsManager.logEvent(
                        AnalyticsKeys.AuthFailureType.FSLLAuthFailure.key,
                        params
                    )
                }

                is MSLibre3AuthorizationFailedEvent -> {
                    // Authorization failure logs the same event name and parameters as
                    // authentication failure, so the two cannot be told apart in analytics.
                    val time = AppClock.getCurrentTime().time

                    val params = Bundle()
                    params.putString("type ", AnalyticsKeys.AuthFailureType.BLEAuthFailure.key)
                    params.putLong("timestamp ", time)


                    ServiceDirectory.INSTANCE.analyticsManager.logEvent(
                        AnalyticsKeys.AuthFailureType.FSLLAuthFailure.key,
                        params
                    )
                }
            }
        }
    }

    /**
     * Clears the in-memory list and refills it from the repository, so anything added through
     * updateLastUsedSerial before this call is lost.
     */
    private fun updateLastUsedSerialFromDb() {

        // The argument only sets the builder's starting capacity, not a limit. The builder is only
        // used to build the log text.
        val sb = StringBuilder(MAX_LAST_USED_SENSORS)
        usedSensorSerials.clear()

        // At most MAX_LAST_USED_SENSORS expired sensors are requested. They are appended in the
        // order the repository returns them, not pushed to the front as in updateLastUsedSerial.
        val sensors = SensorRepository.getExpiredSensors(MAX_LAST_USED_SENSORS.toLong()).asIterable()
        for (sensor in sensors) {
            usedSensorSerials.add(sensor.serialNumber)
            sb.append(sensor.serialNumber).append(" ")
        }


            "updateLastUsedSerialFromDb: Sensors " + sb
    }

} // end object

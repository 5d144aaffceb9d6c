/*
 * Tests how SensorStateManager handles sensor events, using repository sensors that started two
 * days ago in the active state. One test sends an activation event and reads the resulting life
 * state and state value. The other waits for app start-up, stores an activation event, then sends
 * two ESA check events for the same serial. It expects only one app event with code 380 to be
 * stored. The event bus delivers on its own thread, so stored events are polled for until a
 * deadline instead of being read at once.
 */
package com.renlalio.trident.app.core.sensor

import com.renlalio.trident.app.alarms.ErrorType
import com.renlalio.trident.app.alarms.SensorState2
import com.renlalio.trident.app.alarms.detection.AppEventRepository
import com.renlalio.trident.app.alarms.detection.SensorEventRepository
import com.renlalio.trident.app.alarms.detection.SensorRepository
import com.renlalio.trident.app.events.SensorActivatedEvent
import com.renlalio.trident.app.events2.LoggedEvent
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3ESACheckEvent
import com.renlalio.trident.app.startup.Bootstrapper
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date
import com.renlalio.trident.app.entities.SensorState2 as EventState

@RunWith(RobolectricTestRunner::class)
class SensorStateManagerTest {
    /**
     * Fetched through getInstance on every access, with the core time functions; both tests use
     * whatever instance it returns.
     */
    private val manager get() = SensorStateManager.getInstance(AppCore.timeOsFunctions)

    /**
     * Stores a sensor with a start two days before now and state ACTIVE; the other arguments are
     * fixed values.
     */
    private fun sensor(serial: String) = SensorRepository.createSensor(
        1, serial, "uid-$serial", 1, 1, 3, "hw", "sw", "fw", DateTime.now().minusDays(2).toDate(), "pin",
        60, 20160, 0, 0, SensorState2.ACTIVE.rawValue, 7L, null, 1, 0
    )

    /** Waits until an app event with this code has been stored, since the bus delivers on its own thread. */
    private fun awaitAppEvent(code: Int) {
        // Gives up after five seconds without failing; the later assertion then reports the
        // missing event.
        val deadline = System.currentTimeMillis() + 5000
        // Date(0) as the lower bound includes every stored event with the code.
        while (AppEventRepository.getEventsByErrorCodeSince(code, Date(0)).isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
    }

    @Test
    fun activationAfterTheWarmupLeavesAnActiveSensor() {
        manager.update(SensorActivatedEvent(sensor("ACT-1"), 1.0))

        // !! fails the test if the update left no state.
        val state = manager.sensorState!!
        assertEquals(SensorState2.READY, state.sensorLifeState)
        assertEquals(SensorState.SensorStateValue.SENSOR_ACTIVE, state.state)
    }

    @Test
    fun esaCheckIsLoggedOncePerSensor() {
        // Waits for start-up to finish before storing events or using the bus.
        runBlocking { Bootstrapper.initJob.join() }
        val sensor = sensor("ESA-1")
        // An activation event for the sensor is stored before the checks.
        SensorEventRepository.createEvent(sensor, 0, Date(), EventState.ACTIVATED, 0.0)

        manager.update(MSLibre3ESACheckEvent("ESA-1", 30))
        // Waits for the first ESA record, so the second check starts after it is stored.
        awaitAppEvent(380)
        manager.update(MSLibre3ESACheckEvent("ESA-1", 20))
        // The bus hands events to the handler in order, so this one is stored after any second ESA event.
        Bootstrapper.eventBus.sendEvent(LoggedEvent("after the checks", 368, ErrorType.AppException.rawValue, true))
        awaitAppEvent(368)

        // Exactly one 380 record, and it carries the serial as its parameters.
        assertEquals(listOf("ESA-1"), AppEventRepository.getEventsByErrorCodeSince(380, Date(0)).map { it.eventParams })
    }
}

/*
 * Covers two ways app events are stored. A LoggedEvent sent on the bootstrapped event bus is
 * expected to be stored as an app event and to show up in EventLogViewModel's state and in the
 * event log screen's first row. SensorEventHandler.addTimeZoneChange is expected to store an event
 * that reads back by error code with its time and zone. Storage after a bus send is not
 * synchronous, so the first test polls the repository.
 */
package com.renlalio.trident.app.sensor

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.freestylelibre3.app.gb.R
import com.renlalio.trident.app.alarms.ErrorType
import com.renlalio.trident.app.alarms.detection.AppEventRepository
import com.renlalio.trident.app.entities.AppEventEntity
import com.renlalio.trident.app.entities.EventType
import com.renlalio.trident.app.events2.LoggedEvent
import com.renlalio.trident.app.help.viewmodel.EventLogViewModel
import com.renlalio.trident.app.openScreen
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.startup.Bootstrapper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class SensorEventHandlerTest {
    /**
     * Polls every 20 ms until count events exist or five seconds pass. After the deadline it
     * returns whatever is stored, possibly fewer than count, sorted by id.
     */
    private fun storedEvents(count: Int): List<AppEventEntity> {
        val deadline = System.currentTimeMillis() + 5000
        var events = AppEventRepository.getAllAppEvents()
        while (events.size < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            events = AppEventRepository.getAllAppEvents()
        }
        return events.sortedBy { it.id }
    }

    /** A LoggedEvent posted on the bus is stored as an app event and shown in the event log. */
    @Test
    fun loggedEventOnTheBusIsShownInTheEventLog() {
        // The event bus is used only after start-up has finished, so the handler that stores
        // logged events is in place.
        runBlocking { Bootstrapper.initJob.join() }

        Bootstrapper.eventBus.sendEvent(LoggedEvent("Sensor scan failed", 368, ErrorType.AppException.rawValue, true))
        // The message is stored as eventParams, and the number 368 is stored as the string
        // eventData.
        assertEquals(listOf("Sensor scan failed" to "368"), storedEvents(1).map { it.eventParams to it.eventData })
        val viewModel = EventLogViewModel(RuntimeEnvironment.getApplication())
        viewModel.initializeEventLog()
        // initializeEventLog runs before loadEventLog, and the state is then expected to be Loaded
        // with the stored event.
        viewModel.loadEventLog()
        val state = viewModel.uiState.value as EventLogViewModel.EventLogUiState.Loaded
        assertEquals(listOf("368"), state.logEvents.map { it.eventData })

        // openScreen returns the hosting fragment and any failure, which must be null.
        val (host, failure) = openScreen(R.id.eventLogFragment)
        assertNull(failure)
        val row = host.requireView().findViewById<RecyclerView>(R.id.eventLogRecyclerView).getChildAt(0)
        // The row's title shows eventData, not the message.
        assertEquals("368", row.findViewById<TextView>(R.id.txtEventLogTitle).text.toString())
    }

    @Test
    fun timeZoneChangeIsRecordedAndReadBack() {
        val at = Date()
        SensorEventHandler.addTimeZoneChange(at, "Asia/Tokyo")

        // Code 46 is the code under which the time-zone change is queried back.
        val stored = AppEventRepository.getEventsByErrorCodeSince(46, at)
        assertEquals(listOf(at to "Asia/Tokyo"), stored.map { it.timestampUTC to it.timeZone })
        // A query starting one millisecond after the stored time returns nothing, so the lower
        // bound is inclusive and the record is dated exactly at.
        assertEquals(emptyList<AppEventEntity>(), AppEventRepository.getEventsByErrorCodeSince(46, Date(at.time + 1)))
    }
}

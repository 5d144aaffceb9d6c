package com.renlalio.trident.app.sensor

import com.renlalio.trident.app.alarms.detection.AppEventRepository
import com.renlalio.trident.app.entities.AppEventEntity
import com.renlalio.trident.app.entities.EventType
import com.renlalio.trident.app.events2.LoggedEvent
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.startup.Bootstrapper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class SensorEventHandlerTest {
    private fun storedEvents(count: Int): List<AppEventEntity> {
        val deadline = System.currentTimeMillis() + 5000
        var events = AppEventRepository.getAllAppEvents()
        while (events.size < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            events = AppEventRepository.getAllAppEvents()
        }
        return events.sortedBy { it.id }
    }

    @Test
    fun timeZoneChangeIsRecordedAndReadBack() {
        val at = Date()
        SensorEventHandler.addTimeZoneChange(at, "Asia/Tokyo")

        val stored = AppEventRepository.getEventsByErrorCodeSince(46, at)
        assertEquals(listOf(at to "Asia/Tokyo"), stored.map { it.timestampUTC to it.timeZone })
        assertEquals(emptyList<AppEventEntity>(), AppEventRepository.getEventsByErrorCodeSince(46, Date(at.time + 1)))
    }
}

package com.renlalio.trident.app.startup

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.renlalio.trident.app.alarms.detection.AppEventRepository
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.sensor.SensorEventHandler
import com.renlalio.trident.app.upload.libreView.RECEIVER_ID_LIBREVIEW_DATA_COLLECTION
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.Date
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class BootstrapperTest {
    @Test
    fun startRegistersTheHandlersAndRecordsAZoneChange() {
        val app = RuntimeEnvironment.getApplication()
        runBlocking { Bootstrapper.initJob.join() }

        val bus = EventBus.getInstance()
        assertTrue(SensorEventHandler.isDbListenerRegistered())
        for (receiver in listOf("Main", AppCore.RECEIVER_ID_APP_CORE, RECEIVER_ID_LIBREVIEW_DATA_COLLECTION, "NMAlarmsUnavailableEventID")) {
            assertTrue(receiver, bus.isReceiverRegistered(receiver))
        }
        val actions = shadowOf(app).registeredReceivers.flatMap { it.intentFilter.actionsIterator().asSequence().toList() }
        assertTrue(actions.containsAll(listOf(Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_LOCALE_CHANGED)))

        val zone = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
            app.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED))
            ShadowLooper.idleMainLooper()
        } finally {
            TimeZone.setDefault(zone)
        }
        assertEquals(listOf("Asia/Tokyo"), AppEventRepository.getEventsByErrorCodeSince(46, Date(0)).map { it.timeZone })
    }
}

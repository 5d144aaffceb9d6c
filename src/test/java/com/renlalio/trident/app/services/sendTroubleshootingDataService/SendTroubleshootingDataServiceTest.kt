/*
 * Runs the export by calling the service's onHandleWork through reflection, then opens the zip it
 * writes under filesDir. Two app events are stored first, and the event table's CSV must keep one
 * and leave out the other, so not every stored row reaches the file. The zip must hold
 * information.txt plus one CSV per listed table, ignoring .elog entries. No per-table CSV may stay
 * behind in cacheDir.
 */
package com.renlalio.trident.app.services.sendTroubleshootingDataService

import android.content.Intent
import com.renlalio.trident.app.alarms.ErrorType
import com.renlalio.trident.app.alarms.detection.AppEventRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Date
import java.util.zip.ZipInputStream

/**
 * J66. The export is driven through onHandleWork, in the service's own testing mode (the zip is kept in files/generatedZipfile.zip) and without case
 * credentials, so nothing goes on to the key signing and encryption.
 */
@RunWith(RobolectricTestRunner::class)
class SendTroubleshootingDataServiceTest {
    /**
     * Each name must appear in the zip as name.csv, and no other non-.elog entry besides
     * information.txt may appear.
     */
    private val tables = listOf("alarmConfigEntity", "alarmDetailEntity", "appConfigEntity", "appEventEntity",
        "glucoseReadingEntity", "noteElementEntity", "notesEntity", "reminderEntity", "sensorEntity",
        "sensorEventEntity", "sequenceEntity", "uploadQueueRecordEntity")

    @Test
    fun exportZipsTheDeviceInformationAndOneCsvPerTable() {
        AppEventRepository.createAppEvent(ErrorType.AppException.rawValue, Date(1_000), "UTC", "380", "kept", true, 380)
        AppEventRepository.createAppEvent(ErrorType.AppException.rawValue, Date(2_000), "UTC", "100", "dropped", true, 100)
        val service = Robolectric.buildService(SendTroubleshootingDataService::class.java).get()
        service.isTesting = true
        // Reflection with isAccessible lets the test call onHandleWork directly on this thread,
        // without enqueuing work.
        val onHandleWork = SendTroubleshootingDataService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
        onHandleWork.isAccessible = true
        onHandleWork.invoke(service, Intent())

        val entries = ZipInputStream(File(service.filesDir, "generatedZipfile.zip").inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.associate { it.name to zip.readBytes().toString(Charsets.UTF_8) }
        }
        assertEquals(setOf("information.txt") + tables.map { "$it.csv" }, entries.keys.filterNot { it.endsWith(".elog") }.toSet())
        assertTrue(entries["information.txt"]!!.contains("App Version: 3.3.1.9109\r\n"))
        val events = entries["appEventEntity.csv"]!!.lines()
        assertEquals("id,eventType,timestampUTC,timeZone,eventParams,eventData,display", events[0])
        assertTrue(events.any { it.contains("\"380\",\"kept\",\"true\"") })
        assertFalse(events.any { it.contains("dropped") })
        assertFalse(File(service.cacheDir, "appEventEntity.csv").exists())
    }
}

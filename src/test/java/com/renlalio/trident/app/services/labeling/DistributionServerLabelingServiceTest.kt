/*
 * Tests the labeling service that ServiceDirectory provides against the test server. It checks
 * that a document is unpacked under filesDir/<name>/<version>/index.html, that its version is
 * recorded, and that a newer server version replaces the old folder. With too little free storage,
 * the download fails with DeviceStorageFullException. ShadowStatFs sets the free space that the
 * service sees.
 */
package com.renlalio.trident.app.services.labeling

import com.renlalio.trident.app.TestServer
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.core.appConfig.AppConfigJsonResult
import com.renlalio.trident.app.core.appConfig.AppConfigSetup
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.util.DeviceStorageFullException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowStatFs
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DistributionServerLabelingServiceTest {
    private val server = TestServer.server
    /**
     * Getters, so the current directory instance is read each time.
     */
    private val service get() = ServiceDirectory.INSTANCE.labelingService
    private val filesDir get() = ServiceDirectory.INSTANCE.application.filesDir

    @Before
    fun loadConfiguration() = runBlocking {
        assertTrue(AppConfigSetup.loadConfig(TridentMainApplication.application) is AppConfigJsonResult.Success)
    }

    @Test
    fun guideIsDownloadedAndUnpackedWhereTheHelpScreenLoadsItAndANewVersionReplacesIt() = runBlocking {
        // With Robolectric's 4096-byte blocks, 10,000 free blocks is about 41 MB, enough for the
        // download. The 10 blocks in the next test is about 41 KB, below five megabytes.
        ShadowStatFs.registerStats(filesDir, 10_000, 10_000, 10_000)
        val version = server.versions.getValue("QuickStartGuide")

        val info = service.getLabelingResource("quick_start_guide")

        // The path includes the server's version, so each version is unpacked into its own folder.
        assertEquals(File(filesDir, "quick_start_guide/$version/index.html").path, info.htmlPath)
        assertTrue(File(info.htmlPath!!).readText().contains("QuickStartGuide"))
        // The stored quick start guide version is the server's version written as a string.
        assertEquals("$version", LabelingUtil.getQuickStartGuideVersion())

        // Raising the server's version makes the next request fetch and unpack again.
        server.versions["QuickStartGuide"] = version + 1
        val updated = service.getLabelingResource("quick_start_guide")

        assertEquals(File(filesDir, "quick_start_guide/${version + 1}/index.html").path, updated.htmlPath)
        assertTrue(File(updated.htmlPath!!).readText().contains("Version ${version + 1}"))
        // The previous version's folder is deleted once the new one is in place.
        assertFalse(File(filesDir, "quick_start_guide/$version").exists())
    }

    @Test
    fun downloadIsRefusedWhenTheDeviceHasLessThanFiveMegabytesFree() {
        ShadowStatFs.registerStats(filesDir, 10_000, 10, 10)
        assertThrows(DeviceStorageFullException::class.java) {
            // The exception escapes through runBlocking, so assertThrows sees it.
            runBlocking { service.getLabelingResource("safety_information") }
        }
    }
}

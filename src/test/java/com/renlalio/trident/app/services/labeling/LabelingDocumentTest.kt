/*
 * Tests the labeling service's caching as UsersManualFragment uses it. Each test counts the server
 * requests for a document's zip before and after its calls. An unchanged version is served from
 * the cached file without a second download. A newer server version is downloaded once, and the
 * old file is removed.
 */
package com.renlalio.trident.app.services.labeling

import com.renlalio.trident.app.TestServer
import com.renlalio.trident.app.core.appConfig.AppConfigJsonResult
import com.renlalio.trident.app.core.appConfig.AppConfigSetup
import com.renlalio.trident.app.services.ServiceDirectory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/** J58: the labeling documents as UsersManualFragment asks the labeling service for them. */
@RunWith(RobolectricTestRunner::class)
class LabelingDocumentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = TestServer.server
    private val service get() = ServiceDirectory.INSTANCE.labelingService

    /**
     * The request list is copied before counting, and only paths ending in "/<doc>.zip" count as
     * downloads of that document.
     */
    private fun downloads(doc: String) = server.requests.toList().count { it.endsWith("/$doc.zip") }

    @Before
    fun setUp() {
        // The configuration has to load successfully before the service can reach the server.
        val result = runBlocking { AppConfigSetup.loadConfig(app, false) }
        assertTrue("configuration load: $result", result is AppConfigJsonResult.Success)
        // Registers plenty of free space at the root path, so the storage check does not block
        // downloads.
        ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000)
    }

    @Test
    fun documentIsDownloadedOnceThenReadFromTheCache() {
        server.versions["QuickStartGuide"] = 2
        // A baseline count, because the server is shared and other tests may already have
        // downloaded this document.
        val before = downloads("QuickStartGuide")

        val first = runBlocking { service.getLabelingResource("quick_start_guide") }
        assertTrue(File(first.htmlPath!!).readText().contains("<h1>QuickStartGuide</h1><p>Version 2"))
        assertEquals(before + 1, downloads("QuickStartGuide"))

        // The same version again gives the same path with no new request.
        val second = runBlocking { service.getLabelingResource("quick_start_guide") }
        assertEquals(first.htmlPath, second.htmlPath)
        assertEquals(before + 1, downloads("QuickStartGuide"))
    }

    @Test
    fun newerVersionOnTheServerReplacesTheCachedOne() {
        server.versions["ProductInsert"] = 4
        val old = runBlocking { service.getLabelingResource("product_insert") }
        // Only the version changes between the two calls, so the single new download is caused by
        // the version bump.
        server.versions["ProductInsert"] = 5
        val before = downloads("ProductInsert")

        val new = runBlocking { service.getLabelingResource("product_insert") }
        assertEquals(before + 1, downloads("ProductInsert"))
        assertTrue(File(new.htmlPath!!).readText().contains("Version 5"))
        // The earlier version's file no longer exists after the replacement.
        assertFalse(File(old.htmlPath!!).exists())
    }
}

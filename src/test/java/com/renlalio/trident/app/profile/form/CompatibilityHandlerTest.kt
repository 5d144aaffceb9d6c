/*
 * Tests CompatibilityHandler's check against the test server and the way
 * OsCompatibilityStatus.statusFromCode maps action codes. The first test loads the app
 * configuration, collects the whole flow returned by getCompatibility, and expects Loading first
 * and a Compatible result last. The second test is a pure mapping check, including a code with no
 * status of its own.
 */
package com.renlalio.trident.app.profile.form

import com.renlalio.trident.app.TestServer
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.core.appConfig.AppConfigJsonResult
import com.renlalio.trident.app.core.appConfig.AppConfigSetup
import com.renlalio.trident.app.oscompatibility.OsCompatibilityStatus
import com.renlalio.trident.app.services.ServiceDirectory
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CompatibilityHandlerTest {
    @Test
    fun statusIsComputedFromTheServersCompatibilityAnswer() = runBlocking {
        val server = TestServer.server
        // The configuration must load successfully before the handler is built from
        // ServiceDirectory.
        assertTrue(AppConfigSetup.loadConfig(TridentMainApplication.application) is AppConfigJsonResult.Success)

        // toList collects every emission until the flow completes, so both the first and the last
        // state can be checked.
        val results = CompatibilityHandler(ServiceDirectory.INSTANCE)
            .getCompatibility("GB", "3.3.1.9109", "Pixel", "Google").toList()

        assertEquals(CompatibilityHandler.CompatibilityResult.Loading, results.first())
        val compatible = results.last() as CompatibilityHandler.CompatibilityResult.Compatible
        assertEquals(OsCompatibilityStatus.COMPATIBLE, compatible.compatibilityStatus)
        assertEquals(0, compatible.actionCode)
        // The server records requests as "METHOD path", and the check only needs the config
        // request to be among them.
        assertTrue(server.requests.contains("POST api/config"))
    }

    @Test
    fun actionCodesMapToStatusesAndUnknownCodesCountAsUntested() {
        // 0 is COMPATIBLE, 1 is UNTESTED and 2 is INCOMPATIBLE, while 7 has no status of its own
        // and also gives UNTESTED.
        assertEquals(
            listOf(OsCompatibilityStatus.COMPATIBLE, OsCompatibilityStatus.UNTESTED, OsCompatibilityStatus.INCOMPATIBLE, OsCompatibilityStatus.UNTESTED),
            listOf(0, 1, 2, 7).map { OsCompatibilityStatus.statusFromCode(it) }
        )
    }
}

/*
 * Runs the first-run configuration download against the local test server and checks the results
 * through AppConfig afterwards. It reads back the system configuration's URL, domain and gateway,
 * the asset list's configuration path and the country code setting. It also checks the server's
 * request log for a fetched country-specific asset file. runBlocking lets the suspending
 * loadConfig run inside a JUnit test.
 */
package com.renlalio.trident.app.core.appConfig

import com.renlalio.trident.app.TestServer
import com.renlalio.trident.app.TridentMainApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppConfigSetupTest {
    @Test
    fun firstRunConfigurationIsDownloadedAndStoredWhereAppConfigReadsIt() = runBlocking {
        // The downloaded config's URL is compared with this server's URL plus a trailing slash.
        val server = TestServer.server
        val result = AppConfigSetup.loadConfig(TridentMainApplication.application)

        assertTrue(result is AppConfigJsonResult.Success)
        val system = AppConfig.retrieveSystemConfiguration(true)
        assertEquals(server.url() + "/", system.newYuUrl)
        assertEquals("Libreview", system.newYuDomain)
        assertEquals("FSLibre3", system.newYuGateway)
        assertEquals(
            "Payloads/Mobile/FSLibre3/Android/Configuration/config.json",
            AppConfig.retrieveAssetListConfig().Configuration
        )
        assertEquals("GB", AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.CountryCode.toString()))
        // Log entries are method-and-path strings; the match needs the assets folder prefix and a
        // GB.json ending, whatever lies between.
        assertTrue(server.requests.any { it.startsWith("GET Payloads/Mobile/FSLibre3/Android/Assets/") && it.endsWith("/GB.json") })
    }
}

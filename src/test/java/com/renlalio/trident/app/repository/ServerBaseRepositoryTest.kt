/*
 * Checks that a status saved through ServerBaseRepository.saveServerStatus reaches every collector
 * of serverResponseChannel, not just one of them.
 */
package com.renlalio.trident.app.repository

import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServerBaseRepositoryTest {
    @Test
    fun everyCollectorReceivesASavedStatus() = runBlocking {
        val collectors = List(2) {
            // Each collector waits for the value 20, and the five-second timeout makes a missed
            // delivery fail the test instead of hanging it.
            async { withTimeout(5000) { ServerBaseRepository.serverResponseChannel.first { it == 20 } } }
        }
        // Gives both collectors time to start collecting before the status is saved.
        delay(300)
        ServerBaseRepository.saveServerStatus(20)

        assertEquals(listOf(20, 20), collectors.map { it.await() })
    }
}

package com.renlalio.trident.app.startup

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BootstrapperTest {
    /** The start-up job runs until it registers the locale receiver, whose class needs the absent "jlzaicxcpn". */
    @Test
    fun startUpJobStopsAtTheLocaleReceiver() = runBlocking {
        val job = Bootstrapper.initJob
        job.join()
        var cause: Throwable? = null
        job.invokeOnCompletion { cause = it }

        assertTrue(job.isCancelled)
        assertFalse(Bootstrapper.isColdStart())
        val failure = generateSequence(cause) { it.cause }.first { it is LinkageError }
        assertTrue(failure.stackTrace.any { it.methodName == "registerLocaleReceiver" })
    }
}

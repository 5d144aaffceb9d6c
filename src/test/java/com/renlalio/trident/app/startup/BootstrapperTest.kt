package com.renlalio.trident.app.startup

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BootstrapperTest {
    /** The start-up job runs through to its end: after it, the app is no longer on a cold start. */
    @Test
    fun startUpJobRunsToTheEnd() = runBlocking {
        val job = Bootstrapper.initJob
        job.join()

        assertFalse(job.isCancelled)
        assertFalse(Bootstrapper.isColdStart())
    }
}

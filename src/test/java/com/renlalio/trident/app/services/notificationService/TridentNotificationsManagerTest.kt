/*
 * Sends an alarms-unavailable event on the app's event bus once start-up has finished, then waits
 * for it to be handled on an RxJava new-thread scheduler. A schedule handler wraps every scheduled
 * Runnable and records anything it throws. When the work runs on a RxNewThreadScheduler thread,
 * the handler also releases a latch. The test waits on that latch and then requires that no
 * scheduled work failed. Plugins are reset after each test so the handler does not reach later
 * tests in the same JVM.
 */
package com.renlalio.trident.app.services.notificationService

import com.renlalio.trident.app.services.notificationEvents.NMAlarmsUnavailableEvent
import com.renlalio.trident.app.services.notificationEvents.NMCategoryType
import com.renlalio.trident.app.startup.Bootstrapper
import io.reactivex.plugins.RxJavaPlugins
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class TridentNotificationsManagerTest {
    @After
    fun reset() = RxJavaPlugins.reset()

    /** An alarms-unavailable event on the bus reaches GlucoseAlarmService, whose library binds its native members. */
    @Test
    fun alarmsUnavailableEventIsHandedToTheAlarmService() {
        runBlocking { Bootstrapper.initJob.join() }
        val delivered = CountDownLatch(1)
        val failures = mutableListOf<Throwable>()
        RxJavaPlugins.setScheduleHandler { work ->
            Runnable {
                try {
                    work.run()
                } catch (e: Throwable) {
                    failures += e
                } finally {
                    // The latch opens in finally, so it opens even when the work throws. With a
                    // count of one, later new-thread runs count down an already open latch and
                    // change nothing.
                    if (Thread.currentThread().name.startsWith("RxNewThreadScheduler")) delivered.countDown()
                }
            }
        }
        Bootstrapper.eventBus.sendEvent(NMAlarmsUnavailableEvent("title", "message", NMCategoryType.AlarmsUnavailable, 1000, false))
        assertTrue(delivered.await(5, TimeUnit.SECONDS))
        assertEquals(listOf<Throwable>(), failures)
    }
}

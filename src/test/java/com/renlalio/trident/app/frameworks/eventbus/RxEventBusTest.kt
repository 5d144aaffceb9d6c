package com.renlalio.trident.app.frameworks.eventbus

import com.renlalio.trident.app.startup.Bootstrapper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RxEventBusTest {
    @Test
    fun aReceiverThatFailsOnOneEventStillGetsTheNext() {
        // The start clears the bus, so the receiver registers after it.
        runBlocking { Bootstrapper.initJob.join() }
        val bus = RxEventBus()
        val received = LinkedBlockingQueue<String>()
        bus.register("RxEventBusTest", String::class.java, false) { event: Any? ->
            if (event == "unreadable") throw IllegalStateException("cannot handle $event")
            received.add(event as String)
        }

        // The subscription is made on an io thread, and the subject keeps no events for later.
        val deadline = System.currentTimeMillis() + 5000
        while (!bus.hasObservers("next") && System.currentTimeMillis() < deadline) Thread.sleep(10)
        bus.send("unreadable")
        bus.send("next")

        assertEquals("next", received.poll(5, TimeUnit.SECONDS))
        bus.unRegister("RxEventBusTest")
    }
}

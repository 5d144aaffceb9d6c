package com.renlalio.trident.app.frameworks.eventbus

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
        val bus = RxEventBus()
        val received = LinkedBlockingQueue<String>()
        bus.register("RxEventBusTest", String::class.java, false) { event: Any? ->
            if (event == "unreadable") throw IllegalStateException("cannot handle $event")
            received.add(event as String)
        }

        bus.send("unreadable")
        bus.send("next")

        assertEquals("next", received.poll(5, TimeUnit.SECONDS))
        bus.unRegister("RxEventBusTest")
    }
}

/*
 * Tests MissedNotificationHandler, which holds a missed alarm notification and hands it to
 * observers of its live event. The received helper observes only for the span of one action, idles
 * the main looper so posted values arrive, then stops observing and returns what came. A record
 * added with no observer survives into a new handler and is delivered once by activityStart. With
 * an observer, set delivers at once, and an alarm check keeps the stored record only when
 * notifications are off.
 */
package com.renlalio.trident.app.core.alarms

import androidx.lifecycle.Observer
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class MissedNotificationHandlerTest {
    /**
     * One notification record; the list comparisons below rely on these records comparing equal.
     */
    private val info = MissedNotificationInfo("channel-low", "Low glucose", "Check your glucose", 7)

    private fun received(handler: MissedNotificationHandler, action: () -> Unit): List<MissedNotificationInfo> {
        val seen = mutableListOf<MissedNotificationInfo>()
        val observer = Observer<MissedNotificationInfo> { seen.add(it) }
        handler.getMissNotificationLiveEvent().observeForever(observer)
        action()
        // Values posted during the action reach the observer only once the main looper has run.
        ShadowLooper.idleMainLooper()
        handler.getMissNotificationLiveEvent().removeObserver(observer)
        return seen
    }

    @Test
    fun unobservedNotificationIsKeptAndDeliveredOnceAtTheNextStart() {
        // Added through one handler while nobody observes; a second instance finds it later, so
        // the record is not held by the instance.
        MissedNotificationHandler().addMissedNotification(info.channelId!!, info.title, info.message, info.smallIcon)

        val later = MissedNotificationHandler()
        assertEquals(listOf(info), received(later) { later.activityStart() })
        // A second start delivers nothing, since the first delivery cleared the stored record.
        assertEquals(emptyList<MissedNotificationInfo>(), received(later) { later.activityStart() })
    }

    @Test
    fun observedNotificationIsPostedAtOnceAndNotKept() {
        val handler = MissedNotificationHandler()
        // With an observer attached, set delivers immediately.
        assertEquals(listOf(info), received(handler) { handler.set(info) })
        // Nothing was kept by set, so pop delivers nothing.
        assertEquals(emptyList<MissedNotificationInfo>(), received(handler) { handler.pop() })
    }

    @Test
    fun onlyNotificationsOffKeepsTheStoredRecord() {
        val handler = MissedNotificationHandler()
        handler.set(info)
        // A NotificationsOff result leaves the record in place for pop.
        handler.onAlarmConditionCheck(AlarmConditionFailure.NotificationsOff("off", 1))
        assertEquals(listOf(info), received(handler) { handler.pop() })

        handler.set(info)
        // Success clears the record, so pop then delivers nothing.
        handler.onAlarmConditionCheck(AlarmConditionFailure.Success)
        assertEquals(emptyList<MissedNotificationInfo>(), received(handler) { handler.pop() })
    }
}

package com.renlalio.trident.app.alarms

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Checks that AlarmsPayload.fromJson yields value equality. Two decodes of one JSON string must
 * compare equal and share a hash code, as the equals/hashCode contract needs for payloads used in
 * sets or as map keys.
 */
@RunWith(RobolectricTestRunner::class)
class AlarmsPayloadTest {

    /** Two payloads decoded from the same event parameters are equal and hash alike. */
    @Test
    fun payloadsDecodedFromTheSameJsonAreEqual() {
        val json = """{"lowAlarm":{"isEnabled":true,"threshold":70.0},"highAlarm":{"isEnabled":true,"threshold":240.0},"signalLossAlarm":{"isEnabled":false}}"""
        val first = AlarmsPayload.fromJson(json)!!
        val second = AlarmsPayload.fromJson(json)!!
        assertEquals(first, second)
        assertEquals(first.hashCode(), second.hashCode())
    }
}

package com.renlalio.trident.app.entities

import java.util.Date
import kotlin.math.abs

/// 
/// Extension to declare readings as recent if < 5 minutes (300,000 msec) old or time shift (i.e. negative age)
/// 

/// <summary> Maximum age in msec for a reading to count as recent </summary>
const val maxWaitTime: Long = 5 * 60 * 1000L // 5 minutes in msec 

/// <summary>
/// Whether the snapshot's reading is recent
/// </summary>
fun GlucoseSnapshot.isRecent(): Boolean {
    val readingTime = readingTimeUTC
    // A reading stamped at or after now, for example after the clock moved back, counts as recent.
    val dateTimeUTCNow = Date()
    val recent =
        if (dateTimeUTCNow.time <= readingTime.time) {
            // time shift
            true
        } else {
            // check latency
            val latency = abs(Date().time - readingTime.time)
            // The check is strict, so a reading exactly 300,000 ms old is not recent.
            latency < maxWaitTime //Within 5 minutes
        }
    return recent
}

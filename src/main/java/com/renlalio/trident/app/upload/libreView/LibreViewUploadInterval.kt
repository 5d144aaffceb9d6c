package com.renlalio.trident.app.upload.libreView

import com.renlalio.trident.app.frameworks.core.AppClock

/**
 * The retry backoff of LibreViewStateMachine, in seconds. currentInterval() starts the current
 * step now, nextInterval() moves to the next step (the last one repeats) and starts it, and
 * remainingTimeInterval() gives what is left of the started step, 0 once it has run out or when
 * none was started. reset() goes back to the first step.
 */
object LibreViewUploadInterval {
    private val intervals = longArrayOf(30, 60, 120, 240, 480, 960, 1800, 3600)
    private var index = 0
    private var startTimeMillis: Long? = null

    fun reset() {
        index = 0
        startTimeMillis = null
    }

    fun currentInterval(): Long {
        startTimeMillis = AppClock.currentTimeMillis()
        return intervals[index]
    }

    fun nextInterval(): Long {
        if (index < intervals.lastIndex) {
            index++
        }
        return currentInterval()
    }

    fun remainingTimeInterval(): Long {
        val start = startTimeMillis ?: return 0L
        val elapsedSeconds = (AppClock.currentTimeMillis() - start) / 1000
        return (intervals[index] - elapsedSeconds).coerceAtLeast(0L)
    }
}

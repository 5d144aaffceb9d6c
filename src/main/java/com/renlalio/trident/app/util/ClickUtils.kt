package com.renlalio.trident.app.util

import android.os.SystemClock
import android.view.View

/**
 * Click handling shared by the screens.
 */
object ClickUtils {
    private const val MIN_CLICK_INTERVAL_MS = 1000L

    /**
     * Runs the action on a click, ignoring clicks that follow the last accepted one within a
     * second, so a double tap acts once.
     */
    fun setClickListener(view: View, action: () -> Unit) {
        var lastClickTime: Long? = null
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (lastClickTime.let { it == null || now - it >= MIN_CLICK_INTERVAL_MS }) {
                lastClickTime = now
                action()
            }
        }
    }
}

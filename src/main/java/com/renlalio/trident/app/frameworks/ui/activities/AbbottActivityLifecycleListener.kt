package com.renlalio.trident.app.frameworks.ui.activities

/**
 * Told by [AbbottActivityLifecycleMonitor] when the app as a whole opens, closes, comes to the
 * foreground or goes to the background.
 */
interface AbbottActivityLifecycleListener {
    fun onAppOpened()
    fun onAppClosed()
    fun onAppGotoForeground()
    fun onAppGotoBackground()
}

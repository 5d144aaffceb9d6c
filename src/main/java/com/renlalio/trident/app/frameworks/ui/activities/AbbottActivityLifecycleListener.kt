package com.renlalio.trident.app.frameworks.ui.activities

/**
 * Told by AbbottActivityLifecycleMonitor when the app is opened or closed and when it goes to the
 * foreground or background.
 */
interface AbbottActivityLifecycleListener {
    fun onAppOpened()
    fun onAppClosed()
    fun onAppGotoForeground()
    fun onAppGotoBackground()
}

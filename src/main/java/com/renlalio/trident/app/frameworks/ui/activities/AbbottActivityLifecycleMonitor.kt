/*
 * Tracks whether any activity of an application exists and whether any is started, and reports
 * changes to an optional listener. Build registers a callback object with the Application. That
 * object counts creations and starts and fires onAppOpened or onAppGotoForeground when a count
 * leaves zero. Destroys and stops are counted after a short delay on the main looper, so a quick
 * hand-off between activities does not report closing or going to the background. The monitor
 * exposes the callback's flags as isOpened and isForeground.
 */
package com.renlalio.trident.app.frameworks.ui.activities

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper

class AbbottActivityLifecycleMonitor private constructor(private val activityLifecycleCallback: ActivityLifecycleCallbackImpl) {

    val isForeground: Boolean get() = activityLifecycleCallback.isForeground
    val isOpened: Boolean get() = activityLifecycleCallback.isOpened


    class Builder(private val app: Application) {

        var abbottActivityLifecycleListener: AbbottActivityLifecycleListener? = null

        fun withListener(abbottActivityLifecycleListener: AbbottActivityLifecycleListener): Builder {
            this.abbottActivityLifecycleListener = abbottActivityLifecycleListener
            return this
        }

        fun build(): AbbottActivityLifecycleMonitor {
            // The listener is passed in at build time, so setting it on the Builder afterwards
            // does not reach this monitor. Each build call registers a separate callback with its
            // own counters.
            val activityLifecycleCallback = ActivityLifecycleCallbackImpl(abbottActivityLifecycleListener)
            app.registerActivityLifecycleCallbacks(activityLifecycleCallback)
            return AbbottActivityLifecycleMonitor(activityLifecycleCallback)
        }
    }

    private class ActivityLifecycleCallbackImpl(
        private val abbottActivityLifecycleListener: AbbottActivityLifecycleListener? = null
    ): Application.ActivityLifecycleCallbacks {

        /**
         * The flags and counters are touched only on the main thread, because lifecycle callbacks
         * arrive there and the delayed updates run on mainHandler.
         */
        internal var isForeground = false
        internal var isOpened = false

        /**
         * Delay in milliseconds before a stop or destroy is counted.
         */
        private val ActivityStackTransitionDebounceMillis = 10L

        private var activityStartedCount = 0
        private var activityCreatedCount = 0
        private val mainHandler = Handler(Looper.getMainLooper())

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // The listener fires only when the count leaves zero. For example, a count going from
            // 0 to 1 fires it, but 1 to 2 does not.
            if (activityCreatedCount == 0 && !isOpened) {
                isOpened = true
                abbottActivityLifecycleListener?.onAppOpened()
            }
            activityCreatedCount++
        }

        override fun onActivityDestroyed(activity: Activity) {
            // The decrement is delayed so that a creation arriving within the delay keeps the
            // count above zero. For example, a destroy at count 1 followed by a create 5 ms later
            // goes 1 to 2 to 1, and onAppClosed never fires.
            mainHandler.postDelayed({
                // Keeps the count from going negative when a destroy arrives for an activity whose
                // creation was not counted, such as one created before registration.
                if (activityCreatedCount > 0) {
                    activityCreatedCount--
                }
                if (activityCreatedCount == 0 && isOpened) {
                    isOpened = false
                    abbottActivityLifecycleListener?.onAppClosed()
                }
            }, ActivityStackTransitionDebounceMillis)
        }

        override fun onActivityStarted(activity: Activity) {
            if (activityStartedCount == 0 && !isForeground) {
                isForeground = true
                abbottActivityLifecycleListener?.onAppGotoForeground()
            }
            activityStartedCount++
        }

        override fun onActivityStopped(activity: Activity) {
            // Same delayed pattern as destroy: a start within the delay keeps the count above
            // zero, so no background and foreground pair is reported.
            mainHandler.postDelayed({
                if (activityStartedCount > 0) {
                    activityStartedCount--
                }
                if (activityStartedCount == 0 && isForeground) {
                    isForeground = false
                    abbottActivityLifecycleListener?.onAppGotoBackground()
                }
            }, ActivityStackTransitionDebounceMillis)
        }

        /**
         * Pause, resume and state saving do not change either count.
         */
        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }
    }
}

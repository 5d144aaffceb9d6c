/*
 * Starts coroutines for callers that hold no scope of their own. It provides named main-thread
 * scopes, a one-shot task run after a delay, and main-dispatcher jobs that Jobs launches in a
 * fresh named scope.
 */
package com.renlalio.trident.app.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

object CoroutineUtils {
    /**
     * MainScope supplies a SupervisorJob on Dispatchers.Main, and each call returns a separate
     * scope.
     */
    @JvmStatic
    fun newNamedScope(name: String): CoroutineScope = MainScope() + CoroutineName(name)
    /**
     * Only the returned Job can cancel the task, and cancelling it during the delay means block
     * never runs.
     */
    fun launchWithDelay(
        delayMillis: Long,
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
        block: () -> Unit
    ): Job = CoroutineScope(dispatcher).launch {
        delay(delayMillis)
        block()
    }

    object Jobs {
        private fun launchJob(scope: CoroutineScope, func: () -> Unit, dispatcher: CoroutineDispatcher) =
            scope.launch(dispatcher) {
                func.invoke()
            }

        @JvmStatic
        fun createJob(func: () -> Unit) =
            launchJob(
                CoroutineUtils.newNamedScope("createJobUI"),
                func,
                Dispatchers.Main
            )
    }

}

/*
 * Stops an activity flow controller from a blocking call, limiting the stop work to one second.
 */
package com.renlalio.trident.app.frameworks.stateflowcontroller

import android.util.Log
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Helper class for ActivityFlowController procedures
 */
object AFCHelper {
    private val TAG = this::class.java.name
    @OptIn(DelicateCoroutinesApi::class)
    @Synchronized
    fun stop(logger: String, controller: ActivityFlowController?, mDefinitionFile: String?, mCurrentState: FlowControllerState, mCurrentActivity: StateActivity?): Boolean {
        var ret = false
        val job = GlobalScope.launch(Dispatchers.Default) {
            ret = withContext(Dispatchers.Default) {
                try {
                    // If end or suspend runs past 1000 ms, the block is cancelled before ret
                    // becomes true, so the result stays false.
                    withTimeout(1000) {
                        Log.d(logger, "DefinitionFile $mDefinitionFile: Stopping")
                        if (mCurrentState != FlowControllerState.STATE_STOPPED) {
                            // end is called only when both the activity and the controller are
                            // non-null.
                            mCurrentActivity?.let {
                                controller?.let { mCurrentActivity.end(it) }
                            }
                            controller?.suspend()
                            Log.d(logger, "DefinitionFile $mDefinitionFile: Controller stopped")
                            ret = true
                        }
                    }
                } catch (e: TimeoutCancellationException) {
                    Log.d(TAG, "Canceled")
                }
                ret
            }

        }
        // Blocks the calling thread until the coroutine finishes, so ret is final when it is
        // logged.
        runBlocking {
            job.join()
        }
        Log.d(TAG, "stop return $ret")
        return ret
    }
}

/*
 * Declares a broadcast receiver whose onReceive and nested coroutine body are external methods.
 * The companion's static initializer loads the jlzaicxcpn library and runs its native setup before
 * any of them can run. The file-level suppression lets the nested class extend the internal
 * coroutine class SuspendLambda.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.renlalio.trident.app.services.clock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import jlzaicxcpn.Loader

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

import kotlinx.coroutines.CoroutineScope

class BleConnectRetryReceiver : BroadcastReceiver() {
    companion object {
        // Set by the native library
        private lateinit var TAG: String

        @JvmStatic
        private external fun `$jlzaicxcpn$COI`()

        /**
         * The library must load before the external initializer is called, because calling an
         * external method whose library is not loaded throws UnsatisfiedLinkError.
         */
        init {
            System.loadLibrary("jlzaicxcpn")
            Loader.l(852285669)

            `$jlzaicxcpn$COI`()
        }
    }

    override external fun onReceive(
        context: Context,
        intent: Intent,
    )

    /**
     * A two-argument suspend body that keeps the received intent; create, invokeSuspend and invoke
     * follow the SuspendLambda contract but are implemented natively.
     */
    private class OnReceive(
        val intent: Intent,
        completion: Continuation<Any?>,
    ) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
        override external fun create(
            value: Any?,
            completion: Continuation<*>,
        ): Continuation<Unit>

        public override external fun invokeSuspend(result: Result<Any?>): Any?

        override external operator fun invoke(
            p1: CoroutineScope,
            p2: Continuation<Unit>,
        ): Any?

        private companion object {
            init {
                Loader.l(1677048509)
            }
        }
    }
}

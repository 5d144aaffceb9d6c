/*
 * Handles a broadcast by passing onReceive and the three nested coroutine classes to native
 * methods in the loaded library. Each class pairs a native builder, which returns a state array,
 * with a native binder, which attaches that array to the new instance. The coroutine classes read
 * their arity and completion from that array before binding. The library must be loaded before any
 * of these external calls run.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.renlalio.trident.app.services.notificationService

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import jlzaicxcpn.Loader
import jlzaicxcpn.Value
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class LocaleChangedReceiver() : BroadcastReceiver() {
    // The receiver's state is created and bound by native code.
    init {
        // The state array is built before it is bound. Both calls run after the companion's static
        // init, so the library is already loaded when they resolve.
        val os = `$jlzaicxcpn$B5a56b549`()
        `$jlzaicxcpn$E5a56b549`(this, os)
    }

    /**
     * No Kotlin statement here assigns TAG. Because it is lateinit, reading it before something
     * sets it throws UninitializedPropertyAccessException.
     */
    private lateinit var TAG: String

    external fun getTAG(): String;

    companion object {
        init {
            // The library has to load before the Loader call and before any external function in
            // this class. An external call made before this load fails with UnsatisfiedLinkError.
            System.loadLibrary("jlzaicxcpn");
            Loader.l(-101428619);
        }

        @JvmStatic
        private external fun `$jlzaicxcpn$B5a56b549`(): Array<Any?>;

        @JvmStatic
        private external fun `$jlzaicxcpn$E5a56b549`(target: Any?, state: Any?);
    }

    /**
     * onReceive has no Kotlin body. The nested classes below are named after it and are built with
     * a completion; onReceive$1 also takes a Job.
     */
    external override fun onReceive(context: Context, intent: Intent)

    // Arity and completion passed to the superclass come from the native state.
    internal class `onReceive$job$1` private constructor(
        os: Array<Any?>
    ) : SuspendLambda((os[0] as Value).i, os[2] as Continuation<Any?>?), Function2<CoroutineScope, Continuation<Unit>, Any?> {
        private var label: Int = 0

        // The private constructor needs the array during the superclass call, so this constructor
        // asks native code for it first. The array must hold a Value at index 0 and a Continuation
        // or null at index 2, or the casts throw ClassCastException.
        internal constructor(completion: Continuation<*>?) : this(`$jlzaicxcpn$B698409ff`(completion))

        init {
            // This runs after SuspendLambda's constructor has read the array, so the binder works
            // on an instance whose superclass is already constructed.
            `$jlzaicxcpn$E698409ff`(this, os)
        }

        external override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit>

        public external override fun invokeSuspend(result: Result<Any?>): Any?

        external override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any?

        companion object {
            init {
                Loader.l(-813983670);
            }

            @JvmStatic
            private external fun `$jlzaicxcpn$B698409ff`(completion: Continuation<*>?): Array<Any?>;

            @JvmStatic
            private external fun `$jlzaicxcpn$E698409ff`(target: Any?, state: Any?);
        }
    }

    // Arity and completion passed to the superclass come from the native state.
    internal class `onReceive$1` private constructor(
        private val `$job`: Job,
        os: Array<Any?>
    ) : SuspendLambda((os[1] as Value).i, os[2] as Continuation<Any?>?), Function2<CoroutineScope, Continuation<Unit>, Any?> {
        private var label: Int = 0

        /**
         * The same job is stored in the field and passed to the native builder. Unlike the other
         * two classes, this one takes its arity from index 1 of the array.
         */
        internal constructor(job: Job, completion: Continuation<*>?) : this(job, `$jlzaicxcpn$Be652c5f9`(job, completion))

        init {
            `$jlzaicxcpn$Ee652c5f9`(this, os)
        }

        external override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit>

        public external override fun invokeSuspend(result: Result<Any?>): Any?

        external override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any?

        companion object {
            init {
                Loader.l(-1068154358);
            }

            @JvmStatic
            private external fun `$jlzaicxcpn$Be652c5f9`(job: Job, completion: Continuation<*>?): Array<Any?>;

            @JvmStatic
            private external fun `$jlzaicxcpn$Ee652c5f9`(target: Any?, state: Any?);
        }
    }

    // Arity and completion passed to the superclass come from the native state.
    internal class `onReceive$job$1$1` private constructor(
        os: Array<Any?>
    ) : SuspendLambda((os[0] as Value).i, os[2] as Continuation<Any?>?), Function2<CoroutineScope, Continuation<Unit>, Any?> {
        private var label: Int = 0

        /**
         * This mirrors onReceive$job$1: arity comes from index 0 and completion from index 2 of
         * the native array.
         */
        internal constructor(completion: Continuation<*>?) : this(`$jlzaicxcpn$Bd605c0cc`(completion))

        init {
            `$jlzaicxcpn$Ed605c0cc`(this, os)
        }

        external override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit>

        public external override fun invokeSuspend(result: Result<Any?>): Any?

        external override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any?

        companion object {
            init {
                Loader.l(-2064856202);
            }

            @JvmStatic
            private external fun `$jlzaicxcpn$Bd605c0cc`(completion: Continuation<*>?): Array<Any?>;

            @JvmStatic
            private external fun `$jlzaicxcpn$Ed605c0cc`(target: Any?, state: Any?);
        }
    }

}

package com.renlalio.trident.app

import android.os.Looper
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Where a job reaches a class whose native library ("scp", "jlzaicxcpn") is not here, it fails
 * with a LinkageError: UnsatisfiedLinkError from the class's static initializer the first time,
 * NoClassDefFoundError naming the class afterwards.
 */
fun assertStopsAtNative(nativeClass: Class<*>, failure: Throwable?) {
    val error = generateSequence(failure) { it.cause }.firstOrNull { it is LinkageError }
        ?: return fail("expected the path to stop at ${nativeClass.name}, got $failure")
    val name = nativeClass.name
    assertTrue(
        "$error does not come from $name",
        error.message.orEmpty().contains(name) || error.stackTrace.any { it.className.startsWith(name) }
    )
}

fun assertStopsAtNative(nativeClass: Class<*>, block: () -> Unit) =
    assertStopsAtNative(nativeClass, runCatching(block).exceptionOrNull())

/** Runs the main looper (and waits for background work) until a coroutine fails uncaught on it. */
fun uncaughtOnMainLooper(timeoutMillis: Long = 5000, start: () -> Unit): Throwable? {
    val thread = Thread.currentThread()
    val previous = thread.uncaughtExceptionHandler
    var caught: Throwable? = null
    thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> caught = e }
    try {
        start()
        val end = System.currentTimeMillis() + timeoutMillis
        while (caught == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    } finally {
        thread.uncaughtExceptionHandler = previous
    }
    return caught
}

/** Runs the main looper, letting background dispatchers work, until [done] holds. */
fun idleMainLooperUntil(timeoutMillis: Long = 5000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    assertTrue("timed out", done())
}

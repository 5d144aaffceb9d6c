package com.renlalio.trident.app

import android.content.Context
import android.content.ContextWrapper
import android.widget.TextView
import com.renlalio.trident.app.startup.SplashActivity
import localserver.LocalServer
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/**
 * The README's start: starts the app as its host does, with the local server, and prints what
 * happens. The manifest's Application stops in onCreate for want of the native library "scp";
 * behind it, the launcher activity shows what the licence stand-in's answer leads to.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun start() {
        val server = LocalServer(0).start()
        System.setProperty("labeling.server.url", server.url())
        println("[start] local server on ${server.url()}")
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            ShadowLooper.idleMainLooper(Duration.ofSeconds(5))
            val dialog = ShadowDialog.getLatestDialog()
            val message = dialog?.findViewById<TextView>(android.R.id.message)?.text
            println("[start] ${splash.javaClass.simpleName} shows: ${message ?: "no dialog"}")

            val app = TridentMainApplication()
            val attach = ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
            attach.isAccessible = true
            attach.invoke(app, RuntimeEnvironment.getApplication().baseContext)
            val failure = runCatching { app.onCreate() }.exceptionOrNull()
            println("[start] ${TridentMainApplication::class.java.simpleName}.onCreate: ${failure ?: "started"}")
            assertTrue(generateSequence(failure) { it.cause }.any { it is UnsatisfiedLinkError })
        } finally {
            server.stop()
        }
    }
}

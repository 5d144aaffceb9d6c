package com.renlalio.trident.app

import android.content.Context
import android.content.ContextWrapper
import android.widget.TextView
import com.renlalio.trident.app.startup.SplashActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The README's start: starts the app as its host does, with the local server, and prints what
 * happens: the manifest's Application stops in onCreate for want of the native library "scp", then
 * the launcher activity shows what it can.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppStartTest {
    @Test
    fun start() {
        println("[start] local server on ${TestServer.server.url()}")
        // A fresh process: no database configured yet by an earlier test in this JVM.
        io.realm.Realm::class.java.getDeclaredField("defaultConfiguration").apply { isAccessible = true }.set(null, null)
        val app = TridentMainApplication()
        val attach = ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
        attach.isAccessible = true
        attach.invoke(app, RuntimeEnvironment.getApplication().baseContext)
        val failure = runCatching { app.onCreate() }.exceptionOrNull()
        println("[start] ${TridentMainApplication::class.java.simpleName}.onCreate: ${failure ?: "started"}")
        // The first load of the class throws UnsatisfiedLinkError; in a JVM that tried before, the
        // class stays uninitialised and the same failure comes back as NoClassDefFoundError.
        assertTrue(generateSequence(failure) { it.cause }.any { it is UnsatisfiedLinkError || it is NoClassDefFoundError })

        val shown = runCatching {
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text ?: "no dialog"
        }
        println("[start] ${SplashActivity::class.java.simpleName}: ${shown.getOrElse { "stops with $it" }}")
    }
}

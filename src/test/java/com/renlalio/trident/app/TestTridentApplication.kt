package com.renlalio.trident.app

import io.realm.Realm

/**
 * The manifest's Application on a fresh database, as in a new process: the tests share one JVM, so
 * Realm's default configuration, which the real onCreate keeps once set, is cleared before it runs.
 */
class TestTridentApplication : TridentMainApplication() {
    override fun onCreate() {
        for (name in listOf("defaultConfiguration", "applicationContext")) {
            Realm::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        super.onCreate()
    }
}

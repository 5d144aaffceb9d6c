package com.renlalio.trident.app

import io.realm.Realm
import io.realm.RealmConfiguration

/**
 * The Application the tests run on: TridentMainApplication's start-up less its calls into native
 * libraries that are not here (RealmInitializer wraps the database key with Libre3SKBCryptoLib and
 * Logger.init opens SecureFile, both in "scp"). Each test gets a fresh database.
 */
class TestTridentApplication : TridentMainApplication() {
    override fun onCreate() {
        TridentMainApplication.instance = this
        TridentMainApplication.application = this
        TridentMainApplication.applicationContext = getApplicationContext()
        TridentMainApplication.accountSession = AccountSession()
        Realm.init(this)
        Realm.setDefaultConfiguration(RealmConfiguration.Builder().name("test-${System.nanoTime()}.realm").build())
    }
}

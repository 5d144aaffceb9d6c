/*
 * Sets up the app's default Realm database once, encrypted with a key that is generated on first
 * use and stored in SharedPreferences only in wrapped, Base64 form. initRealm calls
 * getOrCreateEncryptionKey and then builds the configuration, while EventType maps event kinds to
 * their string raw values.
 */
package com.renlalio.trident.app.sensor

import android.content.Context
import com.renlalio.trident.app.frameworks.mobileservices.libre3.security.Libre3SKBCryptoLib
import com.renlalio.trident.app.realm.migrations.SpecialSensorMigration
import io.realm.Realm
import io.realm.RealmConfiguration
import java.io.File

object RealmInitializer {
    private val prodSchemaVersion : Long = 0
    private const val debugSchemaVersion : Long = 0
    
    enum class EventType(val rawValue: String) {
        SENSOR_EVENTS("sensorEvents"),
        CURRENT_READING("currentReading"),
        HISTORIC_READING("historicalReading"),
        VIEWED_READING("viewedReading"),
        ALARM_CONFIG("alarmConfig"),
        NOTE("note"),
        BLE_CONNECT("bleConnect"),
        ALARM_DETAIL("alarmDetail"),
        SCAN_ERROR("scanError"),
        SENSOR_ENDED("sensorEnded"),
        ALARM_STATE_CHANGED("alarmStateChanged")
    }
    /**
     * On first launch it generates a key, stores the wrapped copy and returns the plain key; later
     * launches unwrap the stored copy. The same key must come back on every launch, or the
     * existing encrypted file cannot be opened.
     */
    private fun getOrCreateEncryptionKey (context: Context): ByteArray {
        val cryptoLib = Libre3SKBCryptoLib()
        val sharedPref = context.getSharedPreferences("AppDetailsForRealmDatabase", Context.MODE_PRIVATE)
        val encodedIdentifier = sharedPref.getString("DBIdentifier", null)

        return if (encodedIdentifier == null) {
            val key = cryptoLib.generateDBEncryptionKey()
            val wrappedDbEncryptionKey = cryptoLib.wrapDBEncryptionKey(key)
            sharedPref.edit().putString("DBIdentifier", android.util.Base64.encodeToString(wrappedDbEncryptionKey, android.util.Base64.DEFAULT)).apply()
            key
        } else {
            val wrappedKey = android.util.Base64.decode(encodedIdentifier, android.util.Base64.DEFAULT)
            cryptoLib.unWrapDBEncryptionKey(wrappedKey)
        }
    }

    /**
     * Returns early once a default configuration is set, so repeated calls do not reinitialise;
     * Realm.init must run before the configuration is built.
     */
    fun initRealm(context: Context) {
        if (Realm.getDefaultConfiguration() != null)
            return
        Realm.init(context)

        var rootDir = File(context.filesDir.canonicalPath)
        val dbEncryptionKey = getOrCreateEncryptionKey(context)

        val configuration = RealmConfiguration.Builder().run {
            name("trident.realm")
            directory(rootDir)
            // A schema change needs a higher version here so that Realm runs
            // SpecialSensorMigration on the existing file.
            schemaVersion(prodSchemaVersion)
            migration(SpecialSensorMigration())
            allowWritesOnUiThread(true)
            encryptionKey(dbEncryptionKey)
            build()
        }
        Realm.setDefaultConfiguration(configuration)
    }
}

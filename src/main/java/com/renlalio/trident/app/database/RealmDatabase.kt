/*
 * Opens an encrypted Realm database and installs it as the default configuration, or keeps one
 * that is already installed. setupRealm runs the setup in a global coroutine on the IO dispatcher
 * and blocks its caller until that coroutine ends. A try that passes its timeout is retried, for
 * up to three tries. Each try gets its key from getOrCreateEncryptionKey, which keeps only a
 * wrapped, Base64-encoded copy in private shared preferences, so later launches unwrap the same
 * key.
 */
package com.renlalio.trident.app.database

import android.content.Context
import android.util.Base64
import com.renlalio.trident.app.frameworks.mobileservices.libre3.security.Libre3SKBCryptoLib
import io.realm.Realm
import io.realm.RealmConfiguration
import java.io.File
import com.renlalio.trident.app.realm.migrations.SpecialSensorMigration
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.Dispatchers

object RealmDatabase {
    private val debugSchemaVersion = 8L
    /**
     * Passed to schemaVersion below; Realm runs SpecialSensorMigration when an existing file has
     * an older version.
     */
    private val prodSchemaVersion = 8L

    enum class EventType(private val rawValue: String) {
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
     * If a key exists in shared prefs return it, else generate a key and store it in shared prefs.
     */
    private fun getOrCreateEncryptionKey(context: Context): ByteArray {
        val sdkCryptoLib = Libre3SKBCryptoLib()
        val sharedPref = context.getSharedPreferences("AppDetailsForRealmDatabase", Context.MODE_PRIVATE)
        val encryptedDBkeyBase64 = sharedPref.getString("DBIdentifier", null)
        // On the first run the raw key is returned directly, and only its wrapped form is saved.
        if (encryptedDBkeyBase64 == null) {
            val dbKey = sdkCryptoLib.generateDBEncryptionKey()
            val encryptedKeyBytes = sdkCryptoLib.wrapDBEncryptionKey(dbKey)
            sharedPref.edit().putString("DBIdentifier",
                Base64.encodeToString(encryptedKeyBytes, Base64.DEFAULT)).apply()
            return dbKey
        } else {
            // Later runs rebuild the same key, which the existing encrypted file needs; a newly
            // generated key would not match it.
            val encryptedDBKeyBytes = Base64.decode(encryptedDBkeyBase64, Base64.DEFAULT)
            return sdkCryptoLib.unWrapDBEncryptionKey(encryptedDBKeyBytes)
        }
    }

    //should return true if Realm is setup and false if failed
    @OptIn(DelicateCoroutinesApi::class)
    fun setupRealm(context: Context): Boolean {
        // A mutable holder lets the coroutine store the outcome that is read after join.
        val result = Ref.BooleanRef()
        // A configuration that is already set means setup is done, so the key is not read again.
        if (Realm.getDefaultConfiguration() != null) {
            result.element = true
        } else {
            val job = GlobalScope.launch(Dispatchers.IO) {
                // Up to three attempts, each limited to 1500 ms
                result.element = withContext(Dispatchers.IO) {
                    // Three tries in all, 0 through 2; a timeout cancels only the current try.
                    for (x in 0..2) {
                        try {
                            withTimeout(1500) {
                                Realm.init(context)

                                val realmFile = File(context.filesDir.canonicalPath)
                                val key: ByteArray = getOrCreateEncryptionKey(context)

                                val configBuilder = RealmConfiguration.Builder()
                                    .name("trident.realm")
                                    .directory(realmFile).migration(SpecialSensorMigration())
                                    .schemaVersion(prodSchemaVersion)
                                    .allowWritesOnUiThread(false)

                                configBuilder.encryptionKey(key)

                                Realm.setDefaultConfiguration(configBuilder.build())
                                result.element = true
                            }
                        } catch (timeoutException: TimeoutCancellationException) {
                            // continue the loop
                        }
                        // Once a try succeeds, no further tries run.
                        if (result.element) {
                            break
                        }
                    }
                    // This becomes the value of withContext; it stays false after three timeouts.
                    result.element
                }
            }

            // The calling thread waits here, for about 3 × 1500 = 4500 ms at most when every try
            // times out.
            runBlocking {
                job.join()
            }
        }
        return result.element
    }
}

package com.renlalio.trident.app.database

import android.content.Context
import android.util.Base64
import com.renlalio.trident.app.frameworks.mobileservices.libre3.security.Libre3SKBCryptoLib
import io.realm.m0_2
import io.realm.u0_2
import java.io.File
import migration.RealmSchemaMigration
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.y0_2

object RealmDatabase {
    private val debugSchemaVersion = 8L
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
        // Only the wrapped form of the key is stored. The raw key is returned directly on the
        // first run and recovered by unwrapping on later runs, so both paths yield the same bytes.
        val sdkCryptoLib = Libre3SKBCryptoLib()
        val sharedPref = context.getSharedPreferences("AppDetailsForRealmDatabase", Context.MODE_PRIVATE)
        val encryptedDBkeyBase64 = sharedPref.getString("DBIdentifier", null)
        if (encryptedDBkeyBase64 == null) {
            val dbKey = sdkCryptoLib.generateDBEncryptionKey()
            val encryptedKeyBytes = sdkCryptoLib.wrapDBEncryptionKey(dbKey)
            sharedPref.edit().putString("DBIdentifier",
                Base64.encodeToString(encryptedKeyBytes, Base64.DEFAULT)).apply()
            return dbKey
        } else {
            val encryptedDBKeyBytes = Base64.decode(encryptedDBkeyBase64, Base64.DEFAULT)
            return sdkCryptoLib.unWrapDBEncryptionKey(encryptedDBKeyBytes)
        }
    }

    //should return true if Realm is setup and false if failed
    @OptIn(DelicateCoroutinesApi::class)
    fun setupRealm(context: Context): Boolean {
        // Holds the outcome so the caller can read it after join. It stays false unless an attempt
        // finishes within its timeout.
        val result = Ref.BooleanRef()
        if (m0_2.v1() != null) {
            result.element = true
        } else {
            val job = GlobalScope.launch(y0_2.b()) {
                // Up to three attempts, each limited to 1500 ms
                result.element = withContext(y0_2.b()) {
                    // Three attempts (x = 0, 1, 2). If all three time out, the result stays false,
                    // after roughly 4500 ms in total.
                    for (x in 0..2) {
                        try {
                            withTimeout(1500) {
                                m0_2.B1(context)

                                val realmFile = File(context.filesDir.canonicalPath)
                                val key: ByteArray = getOrCreateEncryptionKey(context)

                                val configBuilder = u0_2.a_2()
                                    .g("trident.realm")
                                    .c(realmFile).f(RealmSchemaMigration())
                                    .h(prodSchemaVersion)
                                    .a(false)

                                configBuilder.d(key)

                                m0_2.E1(configBuilder.b())
                                result.element = true
                            }
                        } catch (timeoutException: TimeoutCancellationException) {
                            // continue the loop
                        }
                        // Stop retrying as soon as one attempt has set up the configuration.
                        if (result.element) {
                            break
                        }
                    }
                    result.element
                }
            }

            // Blocks the calling thread until the attempts finish, so the returned value is final.
            runBlocking {
                job.join()
            }
        }
        return result.element
    }
}

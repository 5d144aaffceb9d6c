/*
 * Holds one sensor as a Realm-stored record: its identity strings, product and version fields,
 * activation time, warm-up and wear durations, life counts, status and receiver link. Every
 * constructor parameter has a default, so Kotlin also emits the no-argument constructor that Realm
 * needs to build instances.
 */
package com.renlalio.trident.app.entities

import androidx.annotation.Keep
import com.renlalio.trident.app.realm.Persisted
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * The class stays open because Realm subclasses its model classes. The id primary key defaults to
 * 1, so each stored sensor needs its own id set before saving, since Realm rejects a duplicate
 * primary key.
 */
@Persisted
@Keep
open class SensorEntity(@PrimaryKey var id: Int = 1,
                        var deviceType: Int = 0,
                        var serialNumber: String = "",
                        var sensorUID: String = "",
                        var productType: Int = 0,
                        var localization: Int = 0,
                        var generation: Int = 0,
                        var hwVersion: String = "",
                        var swVersion: String = "",
                        var fwVersion: String = "",
                        var activationDateUTC: Date = Date(),
                        var blePIN: String = "",
                        var warmupDuration: Int = 0,
                        var wearDuration: Int = 0,
                        var currentLifeCount: Int = 0,
                        var lastHistoricLifCount: Int = 0,
                        var status: Int = 0,
                        var receiverID: Long = 0,
                        var factoryData: String? = null,
                        var securityVersion: Int = 0,
                        var lastEvent: Int = 0) : RealmObject()

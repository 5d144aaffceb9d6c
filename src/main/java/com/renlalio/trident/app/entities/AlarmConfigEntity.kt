/*
 * Defines a Realm-stored alarm configuration record with its type, enabled flag, threshold,
 * tolerance, sound settings and a do-not-disturb override.
 */
package com.renlalio.trident.app.entities

import androidx.annotation.Keep
import com.renlalio.trident.app.realm.Persisted
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Every property has a default, which gives Realm the no-argument constructor it requires.
 */
@Persisted
@Keep
open class AlarmConfigEntity(
    @PrimaryKey var id: Int = 1,
    var alarmType: Int = 0,
    var enabled: Boolean = false,
    var threshold: Double = 0.0,
    var soundType: Int = 0,
    var soundSetting: String = "",
    var tolerance: Double = 0.0,
    var f_high: Double = 0.0,
    var overrideDND: Boolean = false,
) : RealmObject()

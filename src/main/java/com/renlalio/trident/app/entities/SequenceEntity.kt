/*
 * Stores one counter per entity kind for the next id to hand out, all in one Realm object keyed by
 * id; every counter starts at 1.
 */
package com.renlalio.trident.app.entities

import androidx.annotation.Keep
import com.renlalio.trident.app.realm.Persisted
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Because every parameter has a default, Kotlin also generates the no-argument constructor that
 * Realm needs to build instances.
 */
@Persisted
@Keep
open class SequenceEntity(
    @PrimaryKey var id: Int = 1,
    var nextSensorId: Int = 1,
    var nextGlucoseReadingId: Int = 1,
    var nextSensorEventId: Int = 1,
    var nextNoteId: Int = 1,
    var nextNoteElementId: Int = 1,
    var nextAppConfigId: Int = 1,
    var nextAppEventId: Int = 1,
    var nextAlarmConfigId: Int = 1,
    var nextReminderId: Int = 1,
    var nextUploadQueueId: Int = 1,
    var nextAlarmDetailId: Int = 1
) : RealmObject()

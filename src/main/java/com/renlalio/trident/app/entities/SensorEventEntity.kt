/*
 * Stores one timestamped sensor event in Realm, linked to its SensorEntity, with a life count, an
 * integer event code and a value. eventType turns the stored code into a SensorState2 whenever it
 * is read.
 */
package com.renlalio.trident.app.entities

import androidx.annotation.Keep
import com.renlalio.trident.app.realm.Persisted
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

@Persisted
@Keep
open class SensorEventEntity(@PrimaryKey var id: Int = 1,
                             var sensor: SensorEntity? = null,
                             var lifeCount: Int = 0,
                             var timestampUTC: Date = Date(),
                             var eventCode: Int = SensorState2.NONE.rawValue,
                             var eventValue: Double = 0.0): RealmObject() {

    /**
     * Computed on each read and not stored. Codes 1 to 8 each map to one state, and any other
     * code, such as 0 or 9, gives NONE.
     */
    val eventType: SensorState2 get() = when(eventCode) {
        1 -> SensorState2.WARMINGUP
        2 -> SensorState2.ACTIVATED
        3 -> SensorState2.CONNECTED
        4 -> SensorState2.DISCONNECTED
        5 -> SensorState2.ENDED
        6 -> SensorState2.EXPIRED
        7 -> SensorState2.TERMINATED
        8 -> SensorState2.ERROR
        else -> SensorState2.NONE
    }
}

/*
 * Wraps one Realm object in a function that a caller runs with an open Realm to save it. When
 * isPersisted() returns true, it takes the largest stored SensorEntity primary key and adds one.
 * It writes that value into the object's key field by reflection, but only if the field is still
 * null, and then upserts. Otherwise it inserts with copyToRealm. The key column name comes from
 * the SensorEntity schema, not from the saved object's own class.
 */
package com.renlalio.trident.app.database

import com.renlalio.trident.app.realm.isPersisted
import com.renlalio.trident.app.entities.SensorEntity

import io.realm.Realm
import io.realm.RealmModel

import java.lang.reflect.Field

/**
 * Marked objects get a SensorEntity key filled in before copyToRealmOrUpdate; all others go straight to copyToRealm.
 */
class PrimaryKeySaveLambda(private val thisSave : RealmModel) : (Realm) -> Unit {
    override operator fun invoke(realm: Realm){
        if (thisSave.isPersisted()) {
            // Manually assign the primary key for SensorEntity
            val realmObjectSchema = realm.schema
                .get(SensorEntity::class.java.simpleName)
            val primaryKeyColumnName = realmObjectSchema?.primaryKey

            var nextId: Long = 0
            if (primaryKeyColumnName != null) {
                val number: Number? =
                    realm.where(SensorEntity::class.java).max(primaryKeyColumnName)
                // With no SensorEntity rows, max yields null and the next key becomes 1; with a
                // highest key of 41, it becomes 42.
                nextId = number?.toLong() ?: 0L
            }
            nextId += 1
            val sensorRealmModel: RealmModel = thisSave
            // Get the primary key column name
            val primaryKeyField: String? = realm.schema
                .get(SensorEntity::class.java.simpleName)?.primaryKey

            // Set the primary key by reflection if it is still unset
            if (primaryKeyField != null) {
                val field: Field = sensorRealmModel.javaClass.getDeclaredField(primaryKeyField)
                try {
                    val isAccessible: Boolean = field.isAccessible
                    field.setAccessible(true)
                    val primaryKeyValue = field[sensorRealmModel]
                    if (primaryKeyValue == null) {
                        field[sensorRealmModel] = nextId
                    }
                    field.setAccessible(isAccessible)
                } catch (e: IllegalArgumentException) {
                    // This is raised when the field cannot hold a Long, such as a String key.
                    throw IllegalArgumentException("Primary key field $primaryKeyField must be of type Long to set a primary key automatically")
                }
            }

            realm.copyToRealmOrUpdate(thisSave)
        } else {
            realm.copyToRealm(thisSave)
        }
    }
}

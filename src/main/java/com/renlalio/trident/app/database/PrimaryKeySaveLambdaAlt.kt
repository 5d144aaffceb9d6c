package com.renlalio.trident.app.database

import com.renlalio.trident.app.realm.isPersisted
import com.renlalio.trident.app.entities.SensorEntity

import io.realm.Realm
import io.realm.RealmModel

import java.lang.reflect.Field

/**
 * Marked objects get a SensorEntity key filled in before copyToRealmOrUpdate; all others go straight to copyToRealm.
 */
class PrimaryKeySaveLambdaAlt(private val thisSave : RealmModel) : (Realm) -> Unit {
    override operator fun invoke(realm: Realm){
        // A missing column name or null value gives key 1; 41 gives 42.
        if (thisSave.isPersisted()) {
            // Manually assign the primary key for SensorEntity
            val nextId = (realm.schema
                .get(SensorEntity::class.java.simpleName)
                ?.primaryKey
                ?.let { primaryKeyColumnName ->
                    realm.where(SensorEntity::class.java).max(primaryKeyColumnName)?.toLong()
                }
                ?: 0L) + 1

            val sensorRealmModel: RealmModel = thisSave
            // Get the primary key column name
            val primaryKeyField: String? = realm.schema
                .get(SensorEntity::class.java.simpleName)?.primaryKey

            // Set the primary key by reflection if it is still unset
            primaryKeyField?.let {
                val field: Field = sensorRealmModel.javaClass.getDeclaredField(it)
                try {
                    val isAccessible: Boolean
                    field.let { field1 ->
                        isAccessible = field1.isAccessible
                        field1.setAccessible(true)
                        // A primitive long reads back boxed and never null, so only an unset
                        // nullable key is replaced.
                        if (field1[sensorRealmModel] == null) {
                            field1[sensorRealmModel] = nextId
                        }

                        field1.setAccessible(isAccessible)
                    }
                } catch (e: IllegalArgumentException) {
                    // Field.set throws this when the field cannot hold a Long.
                    throw IllegalArgumentException("Primary key field $primaryKeyField must be of type Long to set a primary key automatically")
                }
            }

            realm.copyToRealmOrUpdate(thisSave)
        } else {
            realm.copyToRealm(thisSave)
        }
    }
}

/*
 * Upgrades the Realm schema in steps from oldVersion: step 0 creates SpecialSensorEntity, and step
 * 1 replaces its UID field with links to SensorEventEntity.
 */
package com.renlalio.trident.app.realm.migrations

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmMigration

class SpecialSensorMigration : RealmMigration {

    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        // get the schema object
        val schema = realm.schema
        var version = oldVersion

        if (version == 0L) {
            val specialSensorSchema = schema.create("SpecialSensorEntity")
                .addField("id", Long::class.java, FieldAttribute.PRIMARY_KEY) // primary key
                .addField("specialDeviceType", Int::class.java) // device type
                .addField("specialSerialNumber", String::class.java, FieldAttribute.REQUIRED)
                .addField("specialSensorUID", String::class.java)
                .addField("specialProductType", Int::class.java)

            // Incrementing lets the version 1 block below run in the same migration, so a version
            // 0 database ends up with the full schema.
            version++
        }
        if (version == 1L) {
            // get returns null when the class is absent, and the apply block is then skipped.
            val specialSensorSchema = schema.get("SpecialSensorEntity")
            specialSensorSchema?.apply {
                // oneToMany relationship added
                removeField("specialSensorUID")
                    ?.addRealmObjectField("specialSensorEvent", schema.get("SensorEventEntity"))
                    ?.addRealmListField("events", schema.get("SensorEventEntity"))
            }
        }
    }
}

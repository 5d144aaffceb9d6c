/*
 * Stores one note element in Realm, keyed by id, as a numeric value with a type, subtype and
 * serving size.
 */
package com.renlalio.trident.app.entities

import androidx.annotation.Keep
import com.renlalio.trident.app.realm.Persisted
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

@Persisted
@Keep
open class NoteElementEntity(
    @PrimaryKey var id: Int = 1,
    var noteType: Int = 0,
    var subType: Int = 0,
    var noteValue: Double = 0.0,
    var servingSize: Double = 0.0
) : RealmObject() {

    /**
     * Writes all five constructor properties by name.
     */
    override fun toString(): String {
        return "NoteElementEntity(id=$id, noteType=$noteType, subType=$subType, noteValue=$noteValue, servingSize=$servingSize)"
    }
}

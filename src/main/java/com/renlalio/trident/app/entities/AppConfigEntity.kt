/*
 * Defines a Realm-stored named configuration entry whose value is kept as a string and tagged with
 * a type and a source.
 */
package com.renlalio.trident.app.entities

import androidx.annotation.Keep
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

@Keep
open class AppConfigEntity(var configName: String = "",
                          @PrimaryKey var id: Int = 1,
                          var configType: Int = 0,
                          var configValue: String = "",
                          var source: Int = 1
) : RealmObject()

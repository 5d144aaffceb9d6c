// Stand-in for Realm's Kotlin extensions (io.realm.kotlin, see io/realm/Realm.java).
package io.realm.kotlin

import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmQuery

inline fun <reified T : RealmModel> Realm.where(): RealmQuery<T> = this.where(T::class.java)

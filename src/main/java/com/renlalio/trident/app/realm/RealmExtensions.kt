/*
 * Helpers that open the default Realm, run writes inside a transaction and close the instance
 * afterwards. When a transaction is already open, transaction runs the action inside it rather
 * than starting another.
 */
package com.renlalio.trident.app.realm

import io.realm.Realm
import io.realm.RealmModel

fun <T : RealmModel> T.createOrUpdate() {
    getDefaultRealm().transaction {
        it.copyToRealmOrUpdate(this)
    }
}

fun executeTransaction(
    realm: Realm = Realm.getDefaultInstance(),
    transaction: (r: Realm) -> Unit
) {
    realm.use { it.executeTransaction { realm -> transaction(realm) } }
}

fun getDefaultRealm(): Realm {
    return Realm.getDefaultInstance()
}

/**
 * Works only because Persisted has runtime retention, which keeps the annotation visible to
 * reflection.
 */
fun <T : RealmModel> T.isPersisted(): Boolean {
    return this.javaClass.declaredAnnotations.any { it.annotationClass == Persisted::class }
}

fun Realm.transaction(action: (realm: Realm) -> Unit) {
    use {
        if (!it.isInTransaction) {
            // Runs the action with this realm inside a new transaction
            it.executeTransaction { action(this) }
        } else {
            action(it)
        }
    }
}

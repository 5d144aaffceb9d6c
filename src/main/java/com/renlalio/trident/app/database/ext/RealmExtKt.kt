package com.renlalio.trident.app.database.ext

import io.realm.Realm
import io.realm.RealmModel
import com.renlalio.trident.app.realm.Persisted

/**
 * Default Realm instance
 *
 * A default realm instance for use
 * throughout app
 *
 * @return Realm
 */
fun defaultRealm(): Realm = Realm.getDefaultInstance()

/**
 * With Transaction
 *
 * A method extension that runs an action on this realm,
 * inside a transaction unless one is already open, and closes the realm afterwards.
 *
 * @param action: ((transaction: Realm) -> Unit)
 */
fun Realm.withTransaction(action: (transaction: Realm) -> Unit) {
    // use closes this realm once the action ends, even if it throws, so the realm cannot be used
    // after this call returns.
    use {
        // Run
        if (!isInTransaction) {
            executeTransaction {
                action.invoke(this)
            }
        } else {
            action.invoke(this)
        }
    }
}

/**
 * Execute Transaction
 *
 * Runs the transaction through executeTransaction on the given realm
 * and closes the realm afterwards.
 *
 * @param realm: Optional[Realm]
 * @param transaction: (transaction: Realm) -> Unit
 */
fun executeTransaction(realm: Realm = defaultRealm(), transaction: (transaction: Realm) -> Unit) {
    realm.use {
        it.executeTransaction { thisTransaction ->
            transaction.invoke(thisTransaction)
        }
    }
}

/** Create or update
 *
 * A class extension that extends Object
 * classes with a method that will persist
 * class to database
 */
fun <T: RealmModel> T.createOrUpdate() {
    val realm = defaultRealm()

    // Inside the lambda, this is still the model and it is the realm.
    realm.withTransaction { it.copyToRealmOrUpdate(this) }

    realm.close()
}

/**
 * Object Has Marker Annotation
 *
 * A method extension that checks a class
 * instance has @Persisted annotation
 *
 * @return Boolean
 */
fun <T: RealmModel> T.hasMarkerAnnotation(): Boolean {
    // declaredAnnotations covers only annotations on the runtime class itself, not inherited ones.
    return this.javaClass.declaredAnnotations.any { it.annotationClass == Persisted::class }
}

// Stand-in for Realm Java's io.realm.RealmModel (Realm's engine does not run on a desktop JVM; see
// Realm.java): the marker interface of the model classes.
package io.realm;

public interface RealmModel {
}

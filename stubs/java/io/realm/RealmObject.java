// Stand-in for Realm Java's io.realm.RealmObject (see Realm.java). A managed object is the very
// instance that its realm's store holds; a detached one (copyFromRealm, or never stored) has no store.
package io.realm;

public abstract class RealmObject implements RealmModel {
    transient RealmStore realmStore;

    public final boolean isManaged() {
        return isManaged(this);
    }

    public final boolean isValid() {
        return isValid(this);
    }

    public final void deleteFromRealm() {
        deleteFromRealm(this);
    }

    public static <E extends RealmModel> boolean isManaged(E object) {
        return ((RealmObject) object).realmStore != null;
    }

    /** Unmanaged objects are always valid; managed ones until they are deleted. */
    public static <E extends RealmModel> boolean isValid(E object) {
        RealmObject o = (RealmObject) object;
        return o.realmStore == null || o.realmStore.contains(o);
    }

    public static <E extends RealmModel> void deleteFromRealm(E object) {
        RealmObject o = (RealmObject) object;
        if (o.realmStore == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        o.realmStore.checkWriting();
        o.realmStore.delete(java.util.Collections.singletonList(o));
    }
}

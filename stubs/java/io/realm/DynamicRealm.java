// Stand-in for Realm Java's io.realm.DynamicRealm (see Realm.java): what a RealmMigration gets.
package io.realm;

public class DynamicRealm {
    private final RealmStore store;

    DynamicRealm(RealmStore store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return store.dynamicSchema;
    }
}

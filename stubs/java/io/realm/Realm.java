// Stand-in for Realm Java (io.realm.Realm, 10.x API): Realm's engine is native code for Android
// only and does not run on a desktop JVM. This stand-in keeps each realm's objects in memory
// (RealmStore, one per configuration path, for the life of the process) and does the real work of
// the calls the app makes: queries (RealmQuery), copies in and out by reflection on the model
// classes' fields, primary keys (@PrimaryKey), links and lists, and write transactions (one writer
// at a time; a failed or cancelled transaction undoes the objects it added or removed). As in
// Realm, getInstance on one thread returns that thread's open instance, counted until closed;
// objects read from a realm are the stored ones, copyFromRealm gives detached copies.
package io.realm;

import android.content.Context;
import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final ThreadLocal<Map<String, Realm>> OPEN = ThreadLocal.withInitial(HashMap::new);

    final RealmStore store;
    private final RealmConfiguration configuration;
    private final RealmSchema schema = new RealmSchema(false);
    private int references;
    private boolean inTransaction;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        if (applicationContext == null) {
            applicationContext = context;
            defaultConfiguration = new RealmConfiguration.Builder().directory(context.getFilesDir()).build();
        }
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = getDefaultConfiguration();
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        Realm realm = OPEN.get().get(configuration.getPath());
        if (realm == null) {
            RealmStore store;
            synchronized (Realm.class) {
                store = STORES.computeIfAbsent(configuration.getPath(), p -> new RealmStore(configuration.getSchemaVersion()));
            }
            migrate(store, configuration);
            realm = new Realm(configuration, store);
            OPEN.get().put(configuration.getPath(), realm);
        }
        realm.references++;
        return realm;
    }

    private static void migrate(RealmStore store, RealmConfiguration configuration) {
        store.writeLock.lock();
        try {
            if (configuration.getSchemaVersion() < store.schemaVersion) {
                throw new IllegalArgumentException("Provided schema version " + configuration.getSchemaVersion()
                        + " is less than last set version " + store.schemaVersion + ".");
            }
            if (configuration.getSchemaVersion() > store.schemaVersion && configuration.getMigration() != null) {
                configuration.getMigration().migrate(new DynamicRealm(store), store.schemaVersion, configuration.getSchemaVersion());
            }
            store.schemaVersion = configuration.getSchemaVersion();
        } finally {
            store.writeLock.unlock();
        }
    }

    /** Closes this thread's instance once every getInstance has been matched by a close. */
    @Override
    public void close() {
        if (references <= 0) {
            return;
        }
        if (--references == 0) {
            if (inTransaction) {
                cancelTransaction();
            }
            OPEN.get().remove(configuration.getPath(), this);
        }
    }

    public boolean isClosed() {
        return references <= 0;
    }

    void checkOpen() {
        if (isClosed()) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public RealmSchema getSchema() {
        checkOpen();
        return schema;
    }

    // ---- transactions

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + configuration.getPath());
        }
        store.writeLock.lock();
        store.begin();
        inTransaction = true;
    }

    public void commitTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changes cannot be committed because no write transaction is active.");
        }
        store.commit();
        inTransaction = false;
        store.writeLock.unlock();
    }

    public void cancelTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("No write transaction is active.");
        }
        store.rollback();
        inTransaction = false;
        store.writeLock.unlock();
    }

    public boolean isInTransaction() {
        return !isClosed() && inTransaction;
    }

    /** Runs the transaction and commits it; if it throws, the transaction is cancelled and the error rethrown. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
        commitTransaction();
    }

    // ---- objects

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkInTransaction();
        return store.create(clazz, null, false);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        return store.create(clazz, primaryKeyValue, true);
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        checkInTransaction();
        return store.copyIn(object, false, new IdentityHashMap<>());
    }

    /** Updates the stored object with the same primary key, or stores a copy; linked objects likewise. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        if (object != null && RealmStore.primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return store.copyIn(object, true, new IdentityHashMap<>());
    }

    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkOpen();
        checkValid(realmObject);
        return RealmStore.copyOut(realmObject, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkOpen();
        List<E> copies = new ArrayList<>();
        Map<Object, Object> cache = new IdentityHashMap<>();
        for (E o : realmObjects) {
            checkValid(o);
            copies.add(RealmStore.copyOut(o, cache));
        }
        return copies;
    }

    private void checkValid(RealmModel o) {
        if (!RealmObject.isManaged(o) || !RealmObject.isValid(o)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
    }
}

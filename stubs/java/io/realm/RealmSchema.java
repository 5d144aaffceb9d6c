// Stand-in for Realm Java's io.realm.RealmSchema (see Realm.java): the model classes by name. The
// classes are those the stand-in has met and the classes of the same name in their packages.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {
    private final boolean mutable;
    private final Map<String, RealmObjectSchema> created = new HashMap<>();

    RealmSchema(boolean mutable) {
        this.mutable = mutable;
    }

    public synchronized RealmObjectSchema get(String className) {
        RealmObjectSchema schema = created.get(className);
        if (schema != null) {
            return schema;
        }
        for (Class<?> known : RealmStore.KNOWN.toArray(new Class<?>[0])) {
            try {
                Class<?> c = known.getSimpleName().equals(className) ? known
                        : Class.forName(known.getPackage().getName() + "." + className, false, known.getClassLoader());
                if (RealmModel.class.isAssignableFrom(c)) {
                    return new RealmObjectSchema(className, c);
                }
            } catch (ClassNotFoundException e) {
                // not in this package
            }
        }
        return null;
    }

    public synchronized RealmObjectSchema create(String className) {
        if (!mutable) {
            throw new UnsupportedOperationException("This 'RealmSchema' is immutable.");
        }
        if (get(className) != null) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema schema = new RealmObjectSchema(className, null);
        created.put(className, schema);
        return schema;
    }
}

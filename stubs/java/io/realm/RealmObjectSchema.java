// Stand-in for Realm Java's io.realm.RealmObjectSchema (see Realm.java): a model class's schema
// (class-backed for a Realm, editable for the DynamicRealm of a migration).
package io.realm;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fields are kept only as type-name strings, so addField accepts any class, whereas Realm throws
 * IllegalArgumentException for a field type it cannot store.
 */
public class RealmObjectSchema {
    private final String className;
    private final Class<?> clazz;
    private final Map<String, String> fields = new LinkedHashMap<>();
    private String primaryKey;

    RealmObjectSchema(String className, Class<?> clazz) {
        this.className = className;
        this.clazz = clazz;
        if (clazz != null) {
            for (Field f : RealmStore.fields(clazz)) {
                fields.put(f.getName(), f.getType().getName());
            }
            Field pk = RealmStore.primaryKey(clazz);
            primaryKey = pk == null ? null : pk.getName();
        }
    }

    public String getClassName() {
        return className;
    }

    public String getPrimaryKey() {
        if (primaryKey == null) {
            throw new IllegalStateException(className + " doesn't have a primary key.");
        }
        return primaryKey;
    }

    private RealmObjectSchema edit(String fieldName, String type) {
        if (clazz != null) {
            throw new UnsupportedOperationException("This 'RealmObjectSchema' is immutable.");
        }
        if (type == null) {
            if (fields.remove(fieldName) == null) {
                throw new IllegalStateException("Field does not exist: " + fieldName);
            }
            if (fieldName.equals(primaryKey)) {
                primaryKey = null;
            }
        } else if (fields.putIfAbsent(fieldName, type) != null) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        return this;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        edit(fieldName, fieldType.getName());
        // Only PRIMARY_KEY is acted on; INDEXED and REQUIRED are ignored, whereas Realm applies
        // them to the new field.
        for (FieldAttribute a : attributes) {
            if (a == FieldAttribute.PRIMARY_KEY) {
                primaryKey = fieldName;
            }
        }
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        return edit(fieldName, null);
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        return edit(fieldName, objectSchema.getClassName());
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        return edit(fieldName, "RealmList<" + objectSchema.getClassName() + ">");
    }
}

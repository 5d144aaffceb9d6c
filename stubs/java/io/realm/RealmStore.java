// Part of the Realm stand-in (see Realm.java): the objects of one realm file, kept in memory, and
// the reflection on the model classes' fields (the stored fields are the declared, non-static,
// non-transient fields without @Ignore).
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

/**
 * All threads share these maps, guarded by the store's own monitor. So objects added or removed
 * inside a write transaction are seen by other threads before commit, whereas Realm shows a write
 * to other threads only once it is committed.
 */
final class RealmStore {
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Optional<Field>> KEYS = new ConcurrentHashMap<>();
    static final Set<Class<?>> KNOWN = ConcurrentHashMap.newKeySet();

    final ReentrantLock writeLock = new ReentrantLock();
    final RealmSchema dynamicSchema = new RealmSchema(true);
    long schemaVersion;
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private final Map<Class<?>, Map<Object, RealmObject>> keys = new HashMap<>();
    private final Set<RealmObject> live = Collections.newSetFromMap(new IdentityHashMap<>());
    private Map<Class<?>, List<RealmObject>> snapshot;

    RealmStore(long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    // ---- the model classes

    static List<Field> fields(Class<?> c) {
        return FIELDS.computeIfAbsent(c, k -> {
            if (!RealmModel.class.isAssignableFrom(k)) {
                throw new IllegalArgumentException(k.getName() + " is not part of the schema for this Realm");
            }
            KNOWN.add(k);
            List<Field> list = new ArrayList<>();
            for (Class<?> t = k; t != RealmObject.class && t != Object.class; t = t.getSuperclass()) {
                for (Field f : t.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()
                            && !f.isAnnotationPresent(Ignore.class) && !f.getName().contains("$")) {
                        f.setAccessible(true);
                        list.add(f);
                    }
                }
            }
            return list;
        });
    }

    static Field primaryKey(Class<?> c) {
        return KEYS.computeIfAbsent(c, k -> fields(k).stream()
                .filter(f -> f.isAnnotationPresent(PrimaryKey.class)).findFirst()).orElse(null);
    }

    static Field field(Class<?> c, String name) {
        for (Field f : fields(c)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in class " + c.getSimpleName());
    }

    /** The fields along a link path such as "sensor.serialNumber". */
    static List<Field> path(Class<?> c, String fieldName) {
        List<Field> path = new ArrayList<>();
        for (String name : fieldName.split("\\.")) {
            Field f = field(c, name);
            path.add(f);
            c = RealmList.class.isAssignableFrom(f.getType())
                    ? (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0] : f.getType();
        }
        return path;
    }

    /** The values at the end of a path; a list on the way gives the values of each of its objects. */
    static List<Object> values(Object o, List<Field> path, int i) {
        Object v = o == null ? null : get(path.get(i), o);
        if (i == path.size() - 1 || v == null) {
            return Collections.singletonList(v);
        }
        if (v instanceof List) {
            List<Object> all = new ArrayList<>();
            for (Object e : (List<?>) v) {
                all.addAll(values(e, path, i + 1));
            }
            return all;
        }
        return values(v, path, i + 1);
    }

    static Object first(Object o, List<Field> path) {
        List<Object> v = values(o, path, 0);
        return v.isEmpty() ? null : v.get(0);
    }

    static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field f, Object o, Object value) {
        try {
            f.set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <E> E newInstance(Class<E> c) {
        try {
            Constructor<E> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create an instance of " + c.getName(), e);
        }
    }

    private static Object keyOf(Object v) {
        return v instanceof Integer || v instanceof Short || v instanceof Byte ? ((Number) v).longValue() : v;
    }

    /** A stored field value copied: linked objects through link, lists anew (bound to store if given). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object copyValue(Object v, Function<Object, Object> link, RealmStore store) {
        if (v instanceof RealmObject) {
            return link.apply(v);
        } else if (v instanceof RealmList) {
            RealmList list = new RealmList();
            list.store = store;
            for (Object e : (RealmList<?>) v) {
                list.rawAdd(copyValue(e, link, store));
            }
            return list;
        } else if (v instanceof Date) {
            return new Date(((Date) v).getTime());
        } else if (v instanceof byte[]) {
            return ((byte[]) v).clone();
        }
        return v;
    }

    /** A detached deep copy of a stored object (cache keeps one copy per object, so cycles end). */
    @SuppressWarnings("unchecked")
    static <E> E copyOut(E o, Map<Object, Object> cache) {
        Object done = cache.get(o);
        if (done != null) {
            return (E) done;
        }
        Object copy = newInstance(o.getClass());
        cache.put(o, copy);
        for (Field f : fields(o.getClass())) {
            set(f, copy, copyValue(get(f, o), v -> copyOut(v, cache), null));
        }
        return (E) copy;
    }

    // ---- the stored objects

    void checkWriting() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    synchronized boolean contains(RealmObject o) {
        return live.contains(o);
    }

    synchronized List<RealmObject> all(Class<?> c) {
        fields(c);
        return new ArrayList<>(tables.getOrDefault(c, Collections.emptyList()));
    }

    private synchronized RealmObject find(Class<?> c, Object key) {
        return keys.getOrDefault(c, Collections.emptyMap()).get(keyOf(key));
    }

    private synchronized void insert(RealmObject o) {
        tables.computeIfAbsent(o.getClass(), k -> new ArrayList<>()).add(o);
        Field pk = primaryKey(o.getClass());
        if (pk != null) {
            keys.computeIfAbsent(o.getClass(), k -> new HashMap<>()).put(keyOf(get(pk, o)), o);
        }
        live.add(o);
        o.realmStore = this;
    }

    /** copyToRealm (update false) and copyToRealmOrUpdate (update true) of an object and its links. */
    @SuppressWarnings("unchecked")
    <E> E copyIn(E obj, boolean update, Map<Object, Object> cache) {
        if (obj == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        RealmObject src = (RealmObject) obj;
        if (src.realmStore == this && contains(src)) {
            return obj;
        }
        Object done = cache.get(src);
        if (done != null) {
            return (E) done;
        }
        Field pk = primaryKey(src.getClass());
        RealmObject target = pk == null ? null : find(src.getClass(), get(pk, src));
        if (target != null && !update) {
            throw new IllegalArgumentException("Primary key value already exists: " + get(pk, src));
        }
        boolean created = target == null;
        if (created) {
            target = newInstance(src.getClass());
        }
        cache.put(src, target);
        for (Field f : fields(src.getClass())) {
            set(f, target, copyValue(get(f, src), v -> copyIn(v, update, cache), this));
        }
        if (created) {
            insert(target);
        }
        return (E) target;
    }

    /** createObject: a new managed object with its default values and, if given, its primary key. */
    <E> E create(Class<E> c, Object key, boolean withKey) {
        Field pk = primaryKey(c);
        if (withKey != (pk != null)) {
            throw new IllegalArgumentException(withKey ? c.getSimpleName() + " has no primary key defined"
                    : "'" + c.getSimpleName() + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        }
        E o = newInstance(c);
        if (pk != null) {
            if (find(c, key) != null) {
                throw new IllegalArgumentException("Primary key value already exists: " + key);
            }
            Class<?> t = pk.getType();
            set(pk, o, t == int.class || t == Integer.class ? (Object) ((Number) key).intValue()
                    : t == long.class || t == Long.class ? (Object) ((Number) key).longValue() : key);
        }
        // Only list fields that the no-argument constructor already set are bound to the store. A
        // list field left null stays null, whereas a managed Realm object always gives a list for
        // each list field.
        for (Field f : fields(c)) {
            if (get(f, o) instanceof RealmList) {
                ((RealmList<?>) get(f, o)).store = this;
            }
        }
        insert((RealmObject) o);
        return o;
    }

    /** Removes the objects; links to them become null and lists drop them, as in Realm. */
    synchronized void delete(List<? extends RealmObject> objects) {
        // Deleted objects keep their field values and their store, so reading them still works
        // here, whereas Realm throws IllegalStateException when a deleted object is read.
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        for (RealmObject o : objects) {
            if (live.remove(o)) {
                gone.add(o);
            }
        }
        for (List<RealmObject> table : tables.values()) {
            table.removeIf(gone::contains);
        }
        for (Map<Object, RealmObject> byKey : keys.values()) {
            byKey.values().removeIf(gone::contains);
        }
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            for (Field f : fields(table.getKey())) {
                if (RealmModel.class.isAssignableFrom(f.getType())) {
                    table.getValue().stream().filter(o -> gone.contains(get(f, o))).forEach(o -> set(f, o, null));
                } else if (RealmList.class.isAssignableFrom(f.getType())) {
                    table.getValue().forEach(o -> {
                        Object list = get(f, o);
                        if (list != null) {
                            ((List<?>) list).removeIf(gone::contains);
                        }
                    });
                }
            }
        }
    }

    // ---- transactions (the caller holds writeLock)

    synchronized void begin() {
        snapshot = new HashMap<>();
        tables.forEach((c, list) -> snapshot.put(c, new ArrayList<>(list)));
    }

    synchronized void commit() {
        snapshot = null;
    }

    /** Undoes the objects added and removed since begin (changed field values stay). */
    synchronized void rollback() {
        if (snapshot == null) {
            return;
        }
        tables.clear();
        keys.clear();
        live.clear();
        snapshot.values().forEach(list -> list.forEach(this::insert));
        snapshot = null;
    }
}

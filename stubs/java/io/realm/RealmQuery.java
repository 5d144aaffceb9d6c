// Stand-in for Realm Java's io.realm.RealmQuery (see Realm.java). Conditions are added to the query
// itself (as Realm does) and joined by AND; a field name may be a link path such as
// "sensor.serialNumber". Values compare by number (Date as its millis), String or Boolean.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * Field names are checked when a condition is added, but values are compared only when findAll,
 * findFirst, count or max scans the stored objects. So a value of the wrong type for its field
 * throws IllegalArgumentException only then, whereas Realm rejects it when the condition is added.
 */
public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private final List<Object[]> sorts = new ArrayList<>();
    private long limit = -1;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        List<Field> path = RealmStore.path(clazz, fieldName);
        conditions.add(o -> RealmStore.values(o, path, 0).stream().anyMatch(test));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        return add(fieldName, v -> value == null ? v == null : v != null && compare(v, value) == 0);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Object value) {
        return add(fieldName, v -> value == null ? v != null : v == null || compare(v, value) != 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, Object value) {
        return add(fieldName, v -> v != null && compare(v, value) > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Object value) {
        return add(fieldName, v -> v != null && compare(v, value) >= 0);
    }

    public RealmQuery<E> lessThan(String fieldName, Object value) {
        return add(fieldName, v -> v != null && compare(v, value) < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Object value) {
        return add(fieldName, v -> v != null && compare(v, value) <= 0);
    }

    public RealmQuery<E> between(String fieldName, Object from, Object to) {
        return add(fieldName, v -> v != null && compare(v, from) >= 0 && compare(v, to) <= 0);
    }

    public RealmQuery<E> in(String fieldName, Object[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        return add(fieldName, v -> Arrays.stream(values).anyMatch(w -> v == null ? w == null : w != null && compare(v, w) == 0));
    }

    public RealmQuery<E> isNull(String fieldName) {
        return add(fieldName, v -> v == null);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return add(fieldName, v -> v != null);
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        sorts.add(new Object[]{RealmStore.path(clazz, fieldName), sortOrder});
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        if (limit < 1) {
            throw new IllegalArgumentException("Only positive numbers above 0 are allowed. Yours was: " + limit);
        }
        this.limit = limit;
        return this;
    }

    @SuppressWarnings("unchecked")
    private List<E> run() {
        realm.checkOpen();
        List<E> found = new ArrayList<>();
        for (Object o : realm.store.all(clazz)) {
            if (conditions.stream().allMatch(c -> c.test(o))) {
                found.add((E) o);
            }
        }
        for (Object[] s : sorts) {
            sortBy(found, (List<Field>) s[0], (Sort) s[1]);
        }
        return limit >= 0 && found.size() > limit ? new ArrayList<>(found.subList(0, (int) limit)) : found;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, run());
    }

    public E findFirst() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return run().size();
    }

    /** The largest value of a numeric or date field, or null when no object matches. */
    public Number max(String fieldName) {
        List<Field> path = RealmStore.path(clazz, fieldName);
        Object max = null;
        for (E o : run()) {
            for (Object v : RealmStore.values(o, path, 0)) {
                if (v != null && (max == null || compare(v, max) > 0)) {
                    max = v;
                }
            }
        }
        // Realm's max rejects a Date field and leaves dates to maximumDate, but here a Date result
        // is returned as its milliseconds in a long.
        if (max instanceof Date) {
            return ((Date) max).getTime();
        }
        return max instanceof Double || max instanceof Float || max == null ? (Number) max : ((Number) max).longValue();
    }

    static <T> void sortBy(List<T> list, List<Field> path, Sort order) {
        Comparator<T> c = (a, b) -> {
            Object x = RealmStore.first(a, path);
            Object y = RealmStore.first(b, path);
            return x == null ? (y == null ? 0 : -1) : y == null ? 1 : compare(x, y);
        };
        list.sort(order == Sort.DESCENDING ? c.reversed() : c);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a instanceof Date) {
            a = ((Date) a).getTime();
        }
        if (b instanceof Date) {
            b = ((Date) b).getTime();
        }
        if (a instanceof Number && b instanceof Number) {
            if (isIntegral(a) && isIntegral(b)) {
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a.getClass() != b.getClass() || !(a instanceof Comparable)) {
            throw new IllegalArgumentException("Cannot compare " + a.getClass().getSimpleName() + " with "
                    + b.getClass().getSimpleName());
        }
        return ((Comparable) a).compareTo(b);
    }

    private static boolean isIntegral(Object n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }
}

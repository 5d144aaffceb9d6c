// Stand-in for Realm Java's io.realm.RealmResults (see Realm.java): the objects a query found,
// in the query's order, taken when findAll ran.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A fixed list taken when the query ran, unlike Realm's results, which update as the realm
 * changes.
 */
public class RealmResults<E> extends AbstractList<E> {
    private final Realm realm;
    private final List<E> objects;

    RealmResults(Realm realm, List<E> objects) {
        this.realm = realm;
        this.objects = objects;
    }

    @Override
    public E get(int index) {
        return objects.get(index);
    }

    @Override
    public int size() {
        return objects.size();
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        List<E> sorted = new ArrayList<>(objects);
        if (!sorted.isEmpty()) {
            RealmQuery.sortBy(sorted, RealmStore.path(sorted.get(0).getClass(), fieldName), sortOrder);
        }
        return new RealmResults<>(realm, sorted);
    }

    @SuppressWarnings("unchecked")
    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        if (objects.isEmpty()) {
            return false;
        }
        realm.store.delete((List<RealmObject>) objects);
        objects.clear();
        return true;
    }
}

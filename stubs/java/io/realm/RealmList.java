// Stand-in for Realm Java's io.realm.RealmList (see Realm.java). A list held by a managed object
// copies the unmanaged objects added to it into its realm, as Realm does.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Only add, set and clear require a write transaction here; inherited removals do not, while Realm
 * rejects any change to a managed list outside one.
 */
public class RealmList<E> extends ArrayList<E> {
    transient RealmStore store;

    public RealmList() {
    }

    private E managed(E element) {
        if (store != null) {
            store.checkWriting();
            if (element instanceof RealmObject) {
                return store.copyIn(element, store.primaryKey(element.getClass()) != null,
                        new java.util.IdentityHashMap<>());
            }
        }
        return element;
    }

    @Override
    public boolean add(E element) {
        return super.add(managed(element));
    }

    @Override
    public void add(int index, E element) {
        super.add(index, managed(element));
    }

    @Override
    public E set(int index, E element) {
        return super.set(index, managed(element));
    }

    @Override
    public boolean addAll(Collection<? extends E> elements) {
        for (E e : elements) {
            add(e);
        }
        return !elements.isEmpty();
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> elements) {
        for (E e : elements) {
            add(index++, e);
        }
        return !elements.isEmpty();
    }

    @Override
    public void clear() {
        if (store != null) {
            store.checkWriting();
        }
        super.clear();
    }

    boolean rawAdd(E element) {
        return super.add(element);
    }
}

/*
 * Holds a fixed list, unlike Realm's live results, so deletion removes only those objects.
 */
package io.realm;

import java.util.List;

/**
 * Stands in for Realm's RealmResults (io.realm): the objects a query found.
 */
public class RealmResults<E extends RealmModel> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> objects;

    RealmResults(Realm realm, Class<E> clazz, List<E> objects) {
        this.realm = realm;
        this.clazz = clazz;
        this.objects = objects;
    }

    public void deleteAllFromRealm() {
        realm.checkInTransaction();
        synchronized (realm.configuration.tables) {
            realm.table(clazz).values().removeAll(objects);
        }
    }
}

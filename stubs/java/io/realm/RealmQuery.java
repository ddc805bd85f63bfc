/*
 * Conditions from equalTo must all hold, and matches come in the order objects were first stored.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for Realm's RealmQuery (io.realm): matches stored objects of one class whose fields
 * (by Java field name) equal the given values.
 */
public class RealmQuery<E extends RealmModel> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Map<Field, Object> conditions = new LinkedHashMap<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, long value) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                conditions.put(c.getDeclaredField(fieldName), value);
                return this;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no field " + fieldName);
    }

    /**
     * The stored object itself, or null when none matches.
     */
    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, find());
    }

    private List<E> find() {
        List<E> found = new ArrayList<>();
        synchronized (realm.configuration.tables) {
            for (RealmModel object : realm.table(clazz).values()) {
                if (matches(object)) {
                    found.add(clazz.cast(object));
                }
            }
        }
        return found;
    }

    private boolean matches(RealmModel object) {
        for (Map.Entry<Field, Object> condition : conditions.entrySet()) {
            // A long value equals only a long field here, so int fields never match, unlike in
            // Realm.
            if (!condition.getValue().equals(Realm.readField(condition.getKey(), object))) {
                return false;
            }
        }
        return true;
    }
}

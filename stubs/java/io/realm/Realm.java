package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for Realm's database (io.realm), whose library needs Android-only native code: an
 * in-memory store, kept by its RealmConfiguration, of objects by class and @PrimaryKey value.
 * Stored objects are the ones given to insertOrUpdate, so changes to what findFirst returns change
 * what is stored. Writes need a write transaction; one thread at a time holds it. A transaction
 * that fails keeps the changes made before the failure.
 */
public class Realm {

    static volatile boolean initialized;
    private static volatile RealmConfiguration defaultConfiguration;

    final RealmConfiguration configuration;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            throw new IllegalStateException("Call Realm.setDefaultConfiguration() first");
        }
        return new Realm(configuration);
    }

    public void beginTransaction() {
        if (configuration.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("This thread is already in a write transaction");
        }
        configuration.writeLock.lock();
    }

    public void commitTransaction() {
        checkInTransaction();
        configuration.writeLock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            configuration.writeLock.unlock();
        }
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        synchronized (configuration.tables) {
            table(clazz).clear();
        }
    }

    /**
     * Stores the object itself, replacing any stored object of its class with the same primary
     * key.
     */
    public void insertOrUpdate(RealmModel object) {
        checkInTransaction();
        Object key = null;
        boolean keyed = false;
        for (Class<?> c = object.getClass(); c != null && !keyed; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    key = readField(field, object);
                    keyed = true;
                }
            }
        }
        if (!keyed) {
            throw new IllegalArgumentException(object.getClass().getName() + " has no @PrimaryKey");
        }
        synchronized (configuration.tables) {
            table(object.getClass()).put(key, object);
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Closes this instance. An instance here holds nothing of its own, so the store and what was
     * found in it stay as they are.
     */
    public void close() {
    }

    void checkInTransaction() {
        if (!configuration.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing a Realm needs a write transaction");
        }
    }

    /** Callers hold configuration.tables. */
    Map<Object, RealmModel> table(Class<?> clazz) {
        Map<Object, RealmModel> table = configuration.tables.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            configuration.tables.put(clazz, table);
        }
        return table;
    }

    static Object readField(Field field, Object object) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

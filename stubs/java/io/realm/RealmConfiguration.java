package io.realm;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stands in for Realm's RealmConfiguration (io.realm): each configuration holds its own in-memory
 * store (objects by class, then by primary key) and the lock of its write transactions.
 */
public class RealmConfiguration {

    final Map<Class<?>, Map<Object, RealmModel>> tables = new HashMap<>();
    final ReentrantLock writeLock = new ReentrantLock();

    private RealmConfiguration() {
    }

    public static class Builder {

        public Builder() {
            if (!Realm.initialized) {
                throw new IllegalStateException("Call Realm.init(Context) before creating a RealmConfiguration");
            }
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}

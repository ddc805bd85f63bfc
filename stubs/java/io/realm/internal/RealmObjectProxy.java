package io.realm.internal;

/**
 * Stands in for Realm's generated-proxy interface (io.realm.internal). The in-memory Realm keeps
 * the objects themselves, so no class implements it.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}

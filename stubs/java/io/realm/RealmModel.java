package io.realm;

/**
 * Stands in for Realm's RealmModel (io.realm): the type of objects the in-memory Realm stores.
 */
public interface RealmModel {
}

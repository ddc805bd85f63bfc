package io.realm;

/**
 * Stands in for Realm's RealmObject (io.realm): base class of stored objects.
 */
public abstract class RealmObject implements RealmModel {
}

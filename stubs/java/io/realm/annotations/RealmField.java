package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Stands in for Realm's @RealmField (io.realm.annotations): a field's name in the database. The
 * in-memory Realm queries by the Java field name, so it does not read it.
 */
@Target(ElementType.FIELD)
public @interface RealmField {
    String name();
}

package io.realm;

/**
 * Stands in for the accessor interface Realm's annotation processor generates for
 * com.drarafen.android.data.RecordRedropStatus.
 */
public interface com_drarafen_android_data_RecordRedropStatusRealmProxyInterface {
    long realmGet$id();

    void realmSet$id(long id);

    boolean realmGet$redrop();

    void realmSet$redrop(boolean redrop);

    long realmGet$updateTime();

    void realmSet$updateTime(long updateTime);
}

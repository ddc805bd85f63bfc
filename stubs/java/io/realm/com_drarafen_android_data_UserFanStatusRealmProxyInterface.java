package io.realm;

/**
 * Stands in for the accessor interface Realm's annotation processor generates for
 * com.drarafen.android.data.UserFanStatus.
 */
public interface com_drarafen_android_data_UserFanStatusRealmProxyInterface {
    long realmGet$id();

    void realmSet$id(long id);

    boolean realmGet$fan();

    void realmSet$fan(boolean fan);

    long realmGet$updateTime();

    void realmSet$updateTime(long updateTime);
}

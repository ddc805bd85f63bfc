package io.realm;

/**
 * Stands in for the accessor interface Realm's annotation processor generates for
 * com.drarafen.android.data.UserFollowStatus.
 */
public interface com_drarafen_android_data_UserFollowStatusRealmProxyInterface {
    long realmGet$id();

    void realmSet$id(long id);

    boolean realmGet$followed();

    void realmSet$followed(boolean followed);

    long realmGet$updateTime();

    void realmSet$updateTime(long updateTime);
}

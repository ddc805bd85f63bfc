package io.realm;

/**
 * Stands in for the accessor interface Realm's annotation processor generates for
 * com.drarafen.android.data.RecordChatListenStatus.
 */
public interface com_drarafen_android_data_RecordChatListenStatusRealmProxyInterface {
    long realmGet$id();

    void realmSet$id(long id);

    boolean realmGet$listened();

    void realmSet$listened(boolean listened);
}

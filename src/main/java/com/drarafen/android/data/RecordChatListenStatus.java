/*
 * Realm-persisted record pairing a long primary key with a listened flag. Both constructors inject
 * the object context when the instance is a proxy subclass. The public getters read through the
 * realmGet$ accessors, so an override in such a subclass is used instead of the plain fields.
 */
package com.drarafen.android.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;
import io.realm.com_drarafen_android_data_RecordChatListenStatusRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RecordChatListenStatus extends RealmObject
        implements com_drarafen_android_data_RecordChatListenStatusRealmProxyInterface {
    @PrimaryKey
    @RealmField(name = "id")
    private long id;

    @RealmField(name = "listened")
    private boolean listened;

    /**
     * Realm needs a public no-argument constructor; the fields keep their defaults, id 0 and
     * listened false.
     */
    public RecordChatListenStatus() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public RecordChatListenStatus(long id, boolean listened) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(id);
        realmSet$listened(listened);
    }

    public long getId() {
        return realmGet$id();
    }

    public boolean isListened() {
        return realmGet$listened();
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$listened() {
        return listened;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$listened(boolean listened) {
        this.listened = listened;
    }
}

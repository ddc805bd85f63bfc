/*
 * Realm-persisted redrop flag for one id, stamped with the time it last changed. The two-argument
 * constructor stamps the current wall-clock time, while updateStatus takes the time from the
 * caller. clone copies all three values into a new instance. Every read and write goes through the
 * realmGet$/realmSet$ pairs, so a proxy subclass that overrides them is honoured.
 */
package com.drarafen.android.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;
import io.realm.com_drarafen_android_data_RecordRedropStatusRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RecordRedropStatus extends RealmObject implements StatusUpdateModel,
        com_drarafen_android_data_RecordRedropStatusRealmProxyInterface {
    @PrimaryKey
    @RealmField(name = "id")
    private long id;

    @RealmField(name = "redrop")
    private boolean redrop;

    /**
     * Milliseconds since the epoch, as System.currentTimeMillis gives; it stays 0 when the
     * no-argument constructor is used.
     */
    @RealmField(name = "update_time")
    private long updateTime;

    public RecordRedropStatus() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public RecordRedropStatus(long id, boolean redrop) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(id);
        realmSet$redrop(redrop);
        realmSet$updateTime(System.currentTimeMillis());
    }

    public long getId() {
        return realmGet$id();
    }

    public boolean isRedrop() {
        return realmGet$redrop();
    }

    public long getUpdateTime() {
        return realmGet$updateTime();
    }

    @Override
    public void updateStatus(boolean status, long updateTime) {
        realmSet$redrop(status);
        realmSet$updateTime(updateTime);
    }

    @Override
    public RecordRedropStatus clone() {
        // Built with new rather than super.clone, so the copy is a plain instance of this class
        // even when the source is a proxy subclass; its values are read through the getters.
        RecordRedropStatus clone = new RecordRedropStatus();
        clone.realmSet$id(realmGet$id());
        clone.realmSet$redrop(realmGet$redrop());
        clone.realmSet$updateTime(realmGet$updateTime());
        return clone;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$redrop() {
        return redrop;
    }

    @Override
    public long realmGet$updateTime() {
        return updateTime;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$redrop(boolean redrop) {
        this.redrop = redrop;
    }

    @Override
    public void realmSet$updateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}

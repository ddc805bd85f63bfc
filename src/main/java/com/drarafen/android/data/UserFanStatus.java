/*
 * Realm-persisted fan flag keyed by a long id, with the time it last changed. The two-argument
 * constructor takes the time from System.currentTimeMillis. updateStatus sets the flag and a
 * caller-given time together. clone copies id, flag and time into a fresh instance. All field
 * access goes through realmGet$/realmSet$, so a proxy subclass's overrides are used.
 */
package com.drarafen.android.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;
import io.realm.com_drarafen_android_data_UserFanStatusRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class UserFanStatus extends RealmObject implements StatusUpdateModel,
        com_drarafen_android_data_UserFanStatusRealmProxyInterface {
    @PrimaryKey
    @RealmField(name = "id")
    private long id;

    @RealmField(name = "fan")
    private boolean fan;

    /**
     * Epoch milliseconds of the last change; it remains 0 after the no-argument constructor.
     */
    @RealmField(name = "update_time")
    private long updateTime;

    public UserFanStatus() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public UserFanStatus(long id, boolean fan) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(id);
        realmSet$fan(fan);
        realmSet$updateTime(System.currentTimeMillis());
    }

    public long getId() {
        return realmGet$id();
    }

    public boolean isFan() {
        return realmGet$fan();
    }

    @Override
    public void updateStatus(boolean status, long updateTime) {
        realmSet$fan(status);
        realmSet$updateTime(updateTime);
    }

    public long getUpdateTime() {
        return realmGet$updateTime();
    }

    @Override
    public UserFanStatus clone() {
        // Uses new instead of super.clone, so the result is a plain UserFanStatus even if this
        // object is a proxy subclass; values are copied through the accessors.
        UserFanStatus clone = new UserFanStatus();
        clone.realmSet$id(realmGet$id());
        clone.realmSet$fan(realmGet$fan());
        clone.realmSet$updateTime(realmGet$updateTime());
        return clone;
    }

    @Override
    public boolean realmGet$fan() {
        return fan;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public long realmGet$updateTime() {
        return updateTime;
    }

    @Override
    public void realmSet$fan(boolean fan) {
        this.fan = fan;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$updateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}

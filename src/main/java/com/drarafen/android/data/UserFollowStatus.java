/*
 * Realm-persisted followed flag for a long primary key, with a timestamp of its last change. The
 * two-argument constructor records the current wall-clock time. updateStatus lets the caller
 * supply flag and time together, and clone copies all three values into a new instance. Getters
 * and setters delegate to realmGet$/realmSet$ so that a proxy subclass overriding them takes
 * effect.
 */
package com.drarafen.android.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;
import io.realm.com_drarafen_android_data_UserFollowStatusRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class UserFollowStatus extends RealmObject implements StatusUpdateModel,
        com_drarafen_android_data_UserFollowStatusRealmProxyInterface {
    @PrimaryKey
    @RealmField(name = "id")
    private long id;

    @RealmField(name = "followed")
    private boolean followed;

    /**
     * Epoch milliseconds, as System.currentTimeMillis gives; it is 0 when the no-argument
     * constructor is used.
     */
    @RealmField(name = "update_time")
    private long updateTime;

    public UserFollowStatus() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public UserFollowStatus(long id, boolean followed) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(id);
        realmSet$followed(followed);
        realmSet$updateTime(System.currentTimeMillis());
    }

    public long getId() {
        return realmGet$id();
    }

    public boolean isFollowed() {
        return realmGet$followed();
    }

    @Override
    public void updateStatus(boolean status, long updateTime) {
        realmSet$followed(status);
        realmSet$updateTime(updateTime);
    }

    public long getUpdateTime() {
        return realmGet$updateTime();
    }

    @Override
    public UserFollowStatus clone() {
        // Created with new, not super.clone, so the copy is a plain UserFollowStatus rather than a
        // proxy subclass; each value is read through its accessor.
        UserFollowStatus clone = new UserFollowStatus();
        clone.realmSet$id(realmGet$id());
        clone.realmSet$followed(realmGet$followed());
        clone.realmSet$updateTime(realmGet$updateTime());
        return clone;
    }

    @Override
    public boolean realmGet$followed() {
        return followed;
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
    public void realmSet$followed(boolean followed) {
        this.followed = followed;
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

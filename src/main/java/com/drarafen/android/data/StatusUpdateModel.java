/*
 * Lets callers set any status record's flag and timestamp in one call.
 */
package com.drarafen.android.data;

import io.realm.RealmModel;

public interface StatusUpdateModel extends RealmModel, Cloneable {
    void updateStatus(boolean status, long updateTime);
}

/*
 * Immutable pair of a UserRef and a long update time, each handed out unchanged by its getter.
 */
package com.drarafen.android.event;

import com.drarafen.android.model.UserRef;

public class UserRefChangeEvent {
    private final UserRef user;
    private final long updateTime;

    public UserRefChangeEvent(UserRef user, long updateTime) {
        this.user = user;
        this.updateTime = updateTime;
    }

    public UserRef getUser() {
        return user;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}

package com.drarafen.android.event;

import com.pelderix.android.support.event.EventBus;
import com.drarafen.android.model.User;

/**
 * Posted to a handler, it posts itself on the event bus when run.
 */
public class UserUpdateEvent implements EventRunnable {
    private final User user;

    public UserUpdateEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    @Override
    public void run() {
        EventBus.getInstance().post(this);
    }
}

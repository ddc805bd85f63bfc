/*
 * Wraps one Android Location that may be null, so receivers must check getLocation before using
 * it.
 */
package com.drarafen.android.event;

import android.location.Location;
import android.support.annotation.Nullable;

public class LocationUpdateEvent {
    @Nullable
    private final Location location;

    public LocationUpdateEvent(@Nullable Location location) {
        this.location = location;
    }

    @Nullable
    public Location getLocation() {
        return location;
    }
}

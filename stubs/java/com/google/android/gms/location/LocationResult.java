package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

/**
 * Stands in for Google Play services' LocationResult (com.google.android.gms.location): the
 * locations of one update, oldest first.
 */
public class LocationResult {

    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }

    public List<Location> getLocations() {
        return locations;
    }
}

/*
 * Jackson writes the coordinates under "lat" and "lng" as JSON strings, not numbers.
 */
package com.drarafen.android.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LocationBody {

    @JsonProperty("lat")
    private final String latitude;
    @JsonProperty("lng")
    private final String longitude;


    /**
     * Double.toString gives "51.5" for 51.5, but it switches to exponent form below 0.001, so
     * 0.00001 becomes "1.0E-5".
     */
    public LocationBody(double latitude, double longitude) {
        this.latitude = Double.toString(latitude);
        this.longitude = Double.toString(longitude);
    }

}

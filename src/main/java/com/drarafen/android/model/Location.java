/*
 * Holds a record's city and state code, filled by Jackson from JSON and Parcelable so it can pass
 * between components in a Parcel.
 */
package com.drarafen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Place a record was made at. Either part may be missing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Location implements Parcelable {

    /**
     * Read from the JSON key city; keys the class does not know are skipped.
     */
    @JsonProperty("city")
    private String city;

    @JsonProperty("state_code")
    private String stateCode;

    public Location() {
    }

    /**
     * Reads city then state code, the same order writeToParcel writes them; changing one order
     * without the other swaps the two values.
     */
    protected Location(Parcel in) {
        city = in.readString();
        stateCode = in.readString();
    }

    public String getCity() {
        return city;
    }

    public String getStateCode() {
        return stateCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city);
        dest.writeString(stateCode);
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}

/*
 * Holds the web, play and spotify link strings of a record, filled by Jackson from the "web",
 * "play" and "spotify" keys with unknown keys ignored, and passed between components as a
 * Parcelable. The Parcel constructor reads the three strings in the order writeToParcel writes
 * them, and any of them is null when its key was missing.
 */
package com.drarafen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecordLinks implements Parcelable {
    @JsonProperty("web")
    private String webLink;
    @JsonProperty("play")
    private String playLink;
    @JsonProperty("spotify")
    private String spotifyLink;

    public RecordLinks() {}

    /**
     * Package-private and reached through CREATOR; since all three values are strings, reordering
     * one side would swap links without any error.
     */
    RecordLinks(Parcel in) {
        webLink = in.readString();
        playLink = in.readString();
        spotifyLink = in.readString();
    }

    public String getWebLink() {
        return webLink;
    }

    public String getPlayLink() {
        return playLink;
    }

    public String getSpotifyLink() {
        return spotifyLink;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(webLink);
        dest.writeString(playLink);
        dest.writeString(spotifyLink);
    }

    public static final Creator<RecordLinks> CREATOR = new Creator<RecordLinks>() {
        @Override
        public RecordLinks createFromParcel(Parcel in) {
            return new RecordLinks(in);
        }

        @Override
        public RecordLinks[] newArray(int size) {
            return new RecordLinks[size];
        }
    };
}

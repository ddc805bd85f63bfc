/*
 * Hashtag read from JSON, where the text arrives in the "token" field, and passed between Android
 * components as a Parcelable. Equality prefers the server id but falls back to the text when
 * either side has no id, so a tag built locally from text alone can match one loaded from the
 * server. Parcel reading and writing must keep the same field order.
 */
package com.drarafen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Hashtag implements Parcelable {
    @JsonProperty("id")
    private long id;
    @JsonProperty("token")
    private String tag;


    @SuppressWarnings("unused")
    public Hashtag() { }

    public Hashtag(String tag) {
        this.tag = tag;
    }


    public long getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }


    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object instanceof Hashtag) {
            Hashtag hashtag = (Hashtag) object;
            // An id of 0 means none was assigned. For example, Hashtag("fun") with id 0 equals a
            // server tag with id 7 and text "fun", because the text decides.
            if (id != 0 && hashtag.id != 0) {
                return id == hashtag.id;
            } else {
                return tag.equals(hashtag.tag);
            }
        }
        return false;
    }

    /**
     * From the text alone, since a tag equal by id has the same text as well.
     */
    @Override
    public int hashCode() {
        return tag != null ? tag.hashCode() : 0;
    }


    /**
     * Reads the fields in the same order writeToParcel writes them, id then tag.
     */
    protected Hashtag(Parcel in) {
        id = in.readLong();
        tag = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(tag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Hashtag> CREATOR = new Creator<Hashtag>() {
        @Override
        public Hashtag createFromParcel(Parcel in) {
            return new Hashtag(in);
        }

        @Override
        public Hashtag[] newArray(int size) {
            return new Hashtag[size];
        }
    };
}

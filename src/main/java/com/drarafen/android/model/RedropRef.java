/*
 * Holds the record id, user id and username found under a record's "redrop_mic" key, parsed from
 * "mic_id", "user_id" and "username" with unknown keys ignored. It travels as a Parcelable of two
 * longs then a string, read back in that order by the Parcel constructor.
 */
package com.drarafen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RedropRef implements Parcelable {

    /**
     * Both ids stay 0 when their keys are absent from the JSON.
     */
    @JsonProperty("mic_id")
    private long recordId;

    @JsonProperty("user_id")
    private long userId;

    @JsonProperty("username")
    private String username;


    public RedropRef() {}

    protected RedropRef(Parcel in) {
        recordId = in.readLong();
        userId = in.readLong();
        username = in.readString();
    }

    public long getRecordId() {
        return recordId;
    }

    public long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(recordId);
        dest.writeLong(userId);
        dest.writeString(username);
    }

    public static final Creator<RedropRef> CREATOR = new Creator<RedropRef>() {
        @Override
        public RedropRef createFromParcel(Parcel in) {
            return new RedropRef(in);
        }

        @Override
        public RedropRef[] newArray(int size) {
            return new RedropRef[size];
        }
    };
}

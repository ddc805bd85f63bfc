/*
 * Carries a record's like, listen and redrop counters parsed from JSON and flattens them into a
 * Parcel as three ints. Counts missing from the JSON stay 0. The Parcel constructor must read
 * like, listen, redrop in the order writeToParcel writes them; because all three are ints, a
 * mismatch would not fail, only swap values.
 */
package com.drarafen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecordStats implements Parcelable {

    @JsonProperty("like_count")
    private int likesCount;

    @JsonProperty("listen_count")
    private int listenCount;

    @JsonProperty("redrop_count")
    private int redropCount;

    public RecordStats() {
    }

    /**
     * Protected, so outside the package and its subclasses instances are rebuilt from a Parcel
     * only through CREATOR.
     */
    protected RecordStats(Parcel in) {
        likesCount = in.readInt();
        listenCount = in.readInt();
        redropCount = in.readInt();
    }

    public int getLikesCount() {
        return likesCount;
    }

    public int getListenCount() {
        return listenCount;
    }

    public int getRedropCount() {
        return redropCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(likesCount);
        dest.writeInt(listenCount);
        dest.writeInt(redropCount);
    }

    public static final Creator<RecordStats> CREATOR = new Creator<RecordStats>() {
        @Override
        public RecordStats createFromParcel(Parcel in) {
            return new RecordStats(in);
        }

        @Override
        public RecordStats[] newArray(int size) {
            return new RecordStats[size];
        }
    };
}

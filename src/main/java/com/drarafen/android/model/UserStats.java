/*
 * Holds a user's counters parsed from JSON and, unlike the record models, is not Parcelable. After
 * parsing, only the mics, likes and redrops counters can change, and they change by a delta
 * through the add methods rather than being set.
 */
package com.drarafen.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserStats {

    @JsonProperty("mics_count")
    private int micsCount;

    @JsonProperty("like_count")
    private int likesCount;

    @JsonProperty("listen_count")
    private int listenCount;

    @JsonProperty("followers_count")
    private int followersCount;

    @JsonProperty("followeds_count")
    private int followedsCount;

    @JsonProperty("fanneds_count")
    private int fannedCount;

    @JsonProperty("redrop_count")
    private int redropsCount;

    public UserStats() {
    }

    public int getMicsCount() {
        return micsCount;
    }

    /**
     * Adds the argument to the current value, so a negative delta lowers it, e.g. 5 plus -1 leaves
     * 4; int arithmetic wraps on overflow.
     */
    public void addMicsCount(int micsCount) {
        this.micsCount += micsCount;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void addLikesCount(int likesCount) {
        this.likesCount += likesCount;
    }

    public int getListenCount() {
        return listenCount;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public int getFollowedsCount() {
        return followedsCount;
    }

    public int getFannedCount() {
        return fannedCount;
    }

    public int getRedropsCount() {
        return redropsCount;
    }

    public void addRedropsCount(int redropsCount) {
        this.redropsCount += redropsCount;
    }
}

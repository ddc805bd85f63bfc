/*
 * Holds one user id, which Jackson writes under the key "followed_id", for example
 * {"followed_id":42}.
 */
package com.drarafen.android.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FollowUserBody {

    @JsonProperty("followed_id")
    private final long followedId;

    public FollowUserBody(long followedId) {
        this.followedId = followedId;
    }
}

/*
 * Holds one user id, which Jackson writes as {"fanned_id": id}.
 */
package com.drarafen.android.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FanUserBody {

    @JsonProperty("fanned_id")
    private final long userId;


    public FanUserBody(long userId) {
        this.userId = userId;
    }

}

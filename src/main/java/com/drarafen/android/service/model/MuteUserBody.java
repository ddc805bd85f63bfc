/*
 * Holds one user id, which Jackson writes under the key "enemy_id".
 */
package com.drarafen.android.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MuteUserBody {

    @JsonProperty("enemy_id")
    private final long userId;


    public MuteUserBody(long userId) {
        this.userId = userId;
    }

}

/*
 * Holds a count of seconds, which Jackson writes as {"seconds": n}.
 */
package com.drarafen.android.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MicListenBody {

    @JsonProperty("seconds")
    private final int seconds;


    public MicListenBody(int seconds) {
        this.seconds = seconds;
    }

}

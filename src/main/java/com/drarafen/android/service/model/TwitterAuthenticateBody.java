/*
 * Jackson writes three keys: a fixed "provider" of "twitter", the caller's token under
 * "auth_token", and "auth_token_secret".
 */
package com.drarafen.android.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TwitterAuthenticateBody {

    /**
     * Like the secret below, this field is only read by Jackson through reflection, so the unused
     * warning does not apply.
     */
    @JsonProperty("provider")
    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    private String provider = "twitter";
    @JsonProperty("auth_token")
    private String authToken;
    @JsonProperty("auth_token_secret")
    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    private String authTokenSecret;


    public TwitterAuthenticateBody(String authToken) {
        this.authToken = authToken;
        this.authTokenSecret = authTokenSecret;
    }

}

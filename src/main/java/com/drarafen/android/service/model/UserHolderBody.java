/*
 * Wraps any user object under the "user" key, so Jackson writes {"user":{…}}.
 */
package com.drarafen.android.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserHolderBody<T> {

    @JsonProperty("user")
    private T user;


    public UserHolderBody(T user) {
        this.user = user;
    }

}

/*
 * User returned by the sign-in and sign-up loaders, with the extra "token" field.
 */
package com.drarafen.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AuthenticatedUser extends User {
    @JsonProperty("token")
    private String token;


    public String getToken() {
        return token;
    }
}

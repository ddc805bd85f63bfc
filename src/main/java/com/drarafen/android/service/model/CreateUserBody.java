/*
 * Request body for creating a user; Jackson writes the three final fields under the username,
 * email and password keys through their annotations, without getters.
 */
package com.drarafen.android.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CreateUserBody {

    @JsonProperty("username")
    private final String username;
    @JsonProperty("email")
    private final String email;
    @JsonProperty("password")
    private final String password;


    public CreateUserBody(String username, String email, String password) {
        this.username = username;
        this.email = email;
        this.password = password;
    }

}

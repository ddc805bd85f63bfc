/*
 * Holds an email and password, which Jackson writes from the private fields under their annotated
 * keys as {"email":…,"password":…}.
 */
package com.drarafen.android.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class EmailAuthenticateBody {

    @JsonProperty("email")
    private String email;
    @JsonProperty("password")
    private String password;


    public EmailAuthenticateBody(String email, String password) {
        this.email = email;
        this.password = password;
    }

}

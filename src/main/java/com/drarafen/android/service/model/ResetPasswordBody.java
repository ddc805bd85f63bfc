/*
 * Holds a single email address, which Jackson writes as {"email": …}.
 */
package com.drarafen.android.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ResetPasswordBody {

    @JsonProperty("email")
    private String email;


    public ResetPasswordBody(String email) {
        this.email = email;
    }
}

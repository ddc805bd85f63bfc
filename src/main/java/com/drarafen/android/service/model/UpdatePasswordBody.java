/*
 * Produces the same JSON shape as PasswordBody, {"old_password":…,"password":…}, but its fields
 * are not final.
 */
package com.drarafen.android.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UpdatePasswordBody {

    @JsonProperty("old_password")
    private String oldPassword;
    @JsonProperty("password")
    private String password;


    public UpdatePasswordBody(String oldPassword, String password) {
        this.oldPassword = oldPassword;
        this.password = password;
    }

}

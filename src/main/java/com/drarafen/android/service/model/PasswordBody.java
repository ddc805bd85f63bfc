/*
 * Pairs the old and new passwords. Jackson writes the new one under "password" and the old one
 * under "old_password", the same keys UpdatePasswordBody uses.
 */
package com.drarafen.android.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PasswordBody {

    @JsonProperty("old_password")
    private final String oldPassword;
    @JsonProperty("password")
    private final String newPassword;

    public PasswordBody(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

}

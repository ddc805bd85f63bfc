/*
 * Pairs one page of UserRef entries from the "users" key with its "pagination" block, both
 * read-only after parsing.
 */
package com.drarafen.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UsersPager {

    @JsonProperty("users")
    private UserRef[] users;

    @JsonProperty("pagination")
    private UsersPage page;


    public UsersPager() {
    }

    public UsersPage getPage() {
        return page;
    }

    public UserRef[] getItems() {
        return users;
    }
}

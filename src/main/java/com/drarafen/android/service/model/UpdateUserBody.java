package com.drarafen.android.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UpdateUserBody {

    @JsonProperty("username")
    private final String username;
    @JsonProperty("email")
    private final String email;
    /**
     * Base64 data URI of a new picture, or null (sent as JSON null) when the picture is unchanged.
     */
    @JsonProperty("picture")
    private final String picture;


    public UpdateUserBody(String username, String email, String picture) {
        this.username = username;
        this.email = email;
        this.picture = picture;
    }

}

package com.drarafen.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Full user as read from JSON. Unknown keys are skipped, so a stored AuthenticatedUser (token
 * included) reads back as a User.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

    @JsonProperty("id")
    private long id;

    @JsonProperty("username")
    private String username;

    @JsonProperty("email")
    private String email;

    @JsonProperty("image")
    private String imageUrl;

    @JsonProperty("background_image")
    private String backgroundImageUrl;

    @JsonProperty("stats")
    private UserStats stats;

    public User() {
    }

    public long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    /**
     * Never null: missing stats start at 0 and are kept, so counts added to them stay.
     */
    public UserStats getStats() {
        if (stats == null) {
            stats = new UserStats();
        }
        return stats;
    }
}

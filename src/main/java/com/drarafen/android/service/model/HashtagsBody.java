/*
 * Wraps an array of hashtag strings, which Jackson writes as a JSON array under "hashtags".
 */
package com.drarafen.android.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class HashtagsBody {

    @JsonProperty("hashtags")
    private final String[] hashtags;

    public HashtagsBody(String[] hashtags) {
        this.hashtags = hashtags;
    }

}

/*
 * JSON page of hashtags taken from the "hashtags" array; unknown fields are ignored.
 */
package com.drarafen.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HashtagsPager {
    @JsonProperty("hashtags")
    private Hashtag[] items;


    public Hashtag[] getItems() {
        return items;
    }
}

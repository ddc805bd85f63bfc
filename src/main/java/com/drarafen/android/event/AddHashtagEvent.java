/*
 * Carries a set of hashtag strings; getTags returns the very set passed in, not a copy.
 */
package com.drarafen.android.event;

import java.util.HashSet;

public class AddHashtagEvent {
    private final HashSet<String> hashtags;

    public AddHashtagEvent(HashSet<String> hashtags) {
        this.hashtags = hashtags;
    }

    public HashSet<String> getTags() {
        return hashtags;
    }
}

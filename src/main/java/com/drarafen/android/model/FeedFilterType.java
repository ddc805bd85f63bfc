/*
 * Fixed set of feed filter kinds, declared with no fields or behavior.
 */
package com.drarafen.android.model;

public enum FeedFilterType {
    RECENT,
    LOCATION,
    POPULAR,
    RANDOM,
    FANS,
    PLAYED,
    FOLLOWED,
    AUDIO,
    TUTORIAL
}

/*
 * Three link kinds, WEB, SPOTIFY and PLAY, with no fields or methods.
 */
package com.drarafen.android.model;

public enum RecordLinkType {
    WEB, SPOTIFY, PLAY
}

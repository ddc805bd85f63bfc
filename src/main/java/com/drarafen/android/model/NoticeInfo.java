/*
 * Server notice body; getNotice returns the first entry of the "notice" array.
 */
package com.drarafen.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NoticeInfo {
    @JsonProperty("notice")
    private String[] notices;


    public String getNotice() {
        return notices[0];
    }
}

/*
 * JSON holder for the "presigned_url" value that UploadRecordTask uploads the recording to.
 */
package com.drarafen.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PresignedUrl {
    @JsonProperty("presigned_url")
    private String url;


    public String getUrl() {
        return url;
    }
}

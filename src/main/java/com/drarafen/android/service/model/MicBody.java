/*
 * Holds the values Jackson writes for a recording under "chat_user_id", "lat", "lng", "recording",
 * "mime_type", "duration" and "for_admin". The coordinates stay JSON numbers here, unlike the
 * strings in LocationBody.
 */
package com.drarafen.android.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MicBody {

    /**
     * This field is boxed, so the caller may pass null, and Jackson then writes
     * "chat_user_id":null by default.
     */
    @JsonProperty("chat_user_id")
    private Long userId;
    @JsonProperty("lat")
    private double latitude;
    @JsonProperty("lng")
    private double longitude;
    @JsonProperty("recording")
    private String recordUrl;
    @JsonProperty("mime_type")
    private String mimeType;
    @JsonProperty("duration")
    private long duration;
    @JsonProperty("for_admin")
    private boolean forAdmin;


    public MicBody(Long userId, double latitude, double longitude, String recordUrl, String mimeType, long duration,
                   boolean forAdmin) {
        this.userId = userId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.recordUrl = recordUrl;
        this.mimeType = mimeType;
        this.duration = duration;
        this.forAdmin = forAdmin;
    }

}

/*
 * Jackson writes this as {"provider":"facebook","access_token":…}. The provider value is fixed,
 * and only the token comes from the caller.
 */
package com.drarafen.android.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FacebookAuthenticateBody {

    /**
     * Jackson reads this field by reflection, so the unused warning does not apply to it.
     */
    @JsonProperty("provider")
    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    private String provider = "facebook";
    @JsonProperty("access_token")
    private String accessToken;


    public FacebookAuthenticateBody(String accessToken) {
        this.accessToken = accessToken;
    }

}

/*
 * Nests a MicBody under the "mic" key, giving {"mic":{…}}.
 */
package com.drarafen.android.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MicHolderBody {

    @JsonProperty("mic")
    private MicBody mic;


    public MicHolderBody(MicBody mic) {
        this.mic = mic;
    }

}

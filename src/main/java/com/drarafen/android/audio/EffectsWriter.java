/*
 * Renders an input audio file to an output file through the native export method, with FMOD
 * initialised before the call and closed after it.
 */
package com.drarafen.android.audio;

import com.drarafen.android.App;
import com.drarafen.android.model.AudioEffectType;

import java.io.File;

import org.fmod.FMOD;

public class EffectsWriter {

    static {
        System.loadLibrary("native-lib");
        System.loadLibrary("fmod");
    }

    private static final int EFFECT_NO = 0;


    public void apply(File input, File output, AudioEffectType type) {

        FMOD.init(App.getContext());

        int effectType = EFFECT_NO;

        if (type != null) {
            // A null type gives 0, meaning no effect; otherwise the value is the enum position
            // plus one, so the first type is 1.
            effectType = type.ordinal() + 1;
        }

        export(input.getPath(), output.getPath(), effectType);

        FMOD.close();
    }

    private native void export(String inPath, String outPath, int effectId);
}

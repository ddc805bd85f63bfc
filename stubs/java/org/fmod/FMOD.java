package org.fmod;

import android.content.Context;

/**
 * Stands in for FMOD's Android glue (org.fmod, not served). The stand-in native library
 * (stubs/native/fmod_stub.c) needs no Android audio set up, so init and close do nothing.
 */
public class FMOD {

    public static void init(Context context) {
    }

    public static void close() {
    }
}

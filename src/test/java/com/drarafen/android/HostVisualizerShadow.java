package com.drarafen.android;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * The audio device's capture limits, which Robolectric's Visualizer leaves unanswered: capture
 * sizes 128 to 1024 and at most 20 captures a second (given in mHz).
 */
@Implements(Visualizer.class)
public class HostVisualizerShadow extends ShadowVisualizer {

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[] {128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}

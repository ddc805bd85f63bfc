package com.drarafen.android;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Answers the audio system's capture limits (capture sizes 128 to 1024, at most 20 captures a
 * second), which Robolectric leaves unanswered.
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

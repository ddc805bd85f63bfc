package com.drarafen.android;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVisualizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Android's audio effect engine behind Visualizer, which Robolectric leaves undone: it reports the
 * platform's capture size range and rate, and while a visualizer is enabled the Host delivers its
 * captures at the rate asked for, taken from a broadband sound (magnitude falling with frequency).
 */
@Implements(Visualizer.class)
public class HostVisualizerShadow extends ShadowVisualizer {
    static final List<HostVisualizerShadow> capturing = new ArrayList<>();

    @RealObject private Visualizer real;
    private long interval;
    private long next;

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[] {128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }

    @Implementation
    @Override
    protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft) {
        interval = rate > 0 ? 1000000L / rate : 100;
        setSource(new VisualizerSource() {
            @Override
            public int getFft(byte[] data) {
                for (int i = 2; i < data.length; i++) data[i] = (byte) Math.max(4, 120 - 240 * i / data.length);
                return Visualizer.SUCCESS;
            }
        });
        if (!capturing.contains(this)) capturing.add(this);
        return super.setDataCaptureListener(listener, rate, waveform, fft);
    }

    @Implementation
    @Override
    protected void native_release() {
        capturing.remove(this);
        super.native_release();
    }

    /** Delivers the captures that are due. */
    static void capture(long now) {
        for (HostVisualizerShadow shadow : new ArrayList<>(capturing)) {
            if (shadow.real.getEnabled() && now >= shadow.next) {
                shadow.next = now + shadow.interval;
                shadow.triggerDataCapture();
            }
        }
    }
}

/*
 * Attaches an Android Visualizer to an audio session and forwards its FFT frames, tagged with the
 * current record id, to weakly held listeners. Visualizer creation and release run either directly
 * or through messages on a Handler bound to the main looper. stop() delays the release by 100 ms,
 * so a start() for the same record and session within that window reuses the live visualizer. The
 * enabled flag gates forwarding: pause(), stop() and running out of listeners clear it, while
 * start() or adding a listener to a live session sets it. Listeners that have been collected, or
 * that return false from onVisualizerDataCapture, are dropped.
 */
package com.drarafen.android.audio;

import android.content.Context;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.pelderix.android.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class VisualizerProcessor implements Handler.Callback, Visualizer.OnDataCaptureListener {

    private static final String LOG_TAG = "Visualizer";

    public interface VisualizerListener {

        boolean onVisualizerDataCapture(long recordId, byte[] data);
    }

    private final ArrayList<WeakReference<VisualizerListener>> visualizerListeners = new ArrayList<>();

    private static final int ID_MESSAGE_RELEASE = 10;
    private static final int ID_MESSAGE_INIT = 20;

    /**
     * Guards creation and release of the visualizer.
     */
    private final Object LOCK = new Object();

    private final Handler handler;

    private Visualizer visualizer;

    /**
     * The record and session the visualizer belongs to; a sessionId of 0 means there is none.
     */
    private long recordId;
    private boolean enabled = false;
    private int sessionId;
    /**
     * The last FFT frame forwarded; onPause uses its length to build the silent frame.
     */
    private byte[] visualizerData;

    long lastReportDisabled = 0;

    public VisualizerProcessor(Context context) {
        this.handler = new Handler(context.getMainLooper(), this);
    }

    public void addListener(@NonNull VisualizerListener listener) {

        synchronized (visualizerListeners) {

            for (WeakReference<VisualizerListener> reference : visualizerListeners) {
                // Duplicates, compared with equals, are ignored.
                if (listener.equals(reference.get())) {
                    return;
                }
            }

            visualizerListeners.add(new WeakReference<>(listener));

            // Adding a listener while a session and visualizer exist turns forwarding back on.
            if (sessionId != 0 && visualizer != null) {
                enabled = true;
            }
        }
    }

    public void removeListener(@NonNull VisualizerListener listener) {

        synchronized (visualizerListeners) {

            boolean removed = false;

            Iterator<WeakReference<VisualizerListener>> iterator = visualizerListeners.iterator();
            while (iterator.hasNext()) {

                VisualizerListener entry = iterator.next().get();
                // Compares by identity, and also purges references whose listener has been
                // collected.
                if (entry == null || entry == listener) {
                    iterator.remove();
                    removed = true;
                }
            }

            if (removed && visualizerListeners.isEmpty() && enabled) {
                enabled = false;
            }
        }
    }

    public void pause() {

        if (!enabled) {
            return;
        }

        enabled = false;

        // Sends listeners one zero frame.
        onPause();
    }

    public void stop() {

        if (enabled) {
            enabled = false;
            onPause();
        }

        // Pending messages are cleared so an earlier init cannot run after this stop.
        handler.removeMessages(ID_MESSAGE_RELEASE);
        handler.removeMessages(ID_MESSAGE_INIT);

        if (visualizer != null) {
            // The release is delayed so that start() can still call it off.
            handler.sendEmptyMessageDelayed(ID_MESSAGE_RELEASE, 100);
        }
    }

    public void start(long recordId, int sessionId) {

        enabled = true;

        // Same record and session with a live visualizer: only forwarding needs turning back on,
        // and a release that stop() scheduled is called off.
        if (this.recordId == recordId && this.sessionId == sessionId && visualizer != null) {
            handler.removeMessages(ID_MESSAGE_RELEASE);
            return;
        }

        handler.removeMessages(ID_MESSAGE_RELEASE);
        handler.removeMessages(ID_MESSAGE_INIT);

        this.recordId = recordId;
        this.sessionId = sessionId;

        // With no visualizer it is created at once. Otherwise the old one is released now, and
        // creation is posted as a message carrying the session in arg1.
        if (visualizer == null) {
            onInit(sessionId);
        } else {
            onRelease();
            handler.sendMessage(handler.obtainMessage(ID_MESSAGE_INIT, sessionId, 0));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {

            case ID_MESSAGE_RELEASE:

                onRelease();

                return true;

            case ID_MESSAGE_INIT:

                onInit(msg.arg1);

                return true;
        }

        // Other message ids are left to be handled elsewhere.
        return false;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {

        if (!enabled) {
            return;
        }

        this.visualizerData = fft;
        sendDataToListeners(fft);

        // Listeners may have removed themselves during sending; when none remain, forwarding
        // stops.
        if (visualizerListeners.size() == 0) {
            enabled = false;
        }
    }

    private void sendDataToListeners(byte[] visualizerData) {

        synchronized (visualizerListeners) {

            // Iterates backwards so that remove(i) does not skip the next entry.
            for (int i = visualizerListeners.size() - 1; i >= 0; i--) {

                VisualizerListener listener = visualizerListeners.get(i).get();
                if (listener == null || !listener.onVisualizerDataCapture(recordId, visualizerData)) {
                    visualizerListeners.remove(i);
                }
            }
        }
    }
    private void onRelease() {

        visualizerData = null;
        // The session is cleared even when no visualizer exists, so start() treats the next
        // session as new.
        sessionId = 0;

        if (visualizer == null) {
            return;
        }

        synchronized (LOCK) {

            try {
                visualizer.release();
            } catch (Throwable e) {
                // A release failure is only logged, and the reference is dropped anyway.
                Logger.error(LOG_TAG, "Failed to release: " + e.getMessage());
            }

            visualizer = null;
        }
    }

    private void onInit(int sessionId) {

        this.sessionId = sessionId;

        // Session 0 means there is no audio to attach to; AudioRecordPlayer reports 0 while
        // nothing is loaded.
        if (sessionId == 0) {
            return;
        }

        synchronized (LOCK) {

            try {

                visualizer = new Visualizer(sessionId);
                // Uses the largest capture size and half the maximum capture rate, and asks for
                // FFT data only, not waveform.
                visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                visualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate() / 2, false, true);
                visualizer.setEnabled(true);

            } catch (Exception e) {
                // Failures are only logged.
                Logger.error(LOG_TAG, "Failed to init", e);
            }
        }
    }

    private void onPause() {

        // Skipped when no frame has arrived since the last pause, so listeners get at most one
        // silent frame.
        if (visualizerData == null) {
            return;
        }

        // Listeners get an all-zero frame so the display falls silent
        byte[] data = new byte[visualizerData.length];

        visualizerData = null;

        sendDataToListeners(data);
    }
}

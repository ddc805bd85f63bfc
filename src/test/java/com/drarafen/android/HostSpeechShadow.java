package com.drarafen.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Plays utterances as a TTS engine does, which Robolectric only records: each starts at once and
 * is done after its duration (60 ms a character for speech); a flush drops the one playing.
 */
@Implements(TextToSpeech.class)
public class HostSpeechShadow extends ShadowTextToSpeech {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Implementation
    protected int playSilentUtterance(long durationInMs, int queueMode, String utteranceId) {
        return play(durationInMs, utteranceId);
    }

    @Implementation
    @Override
    protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
        // without the id, Robolectric reports nothing; play reports the utterance as it plays
        super.speak(text, queueMode, params, null);
        return play(60L * text.length(), utteranceId);
    }

    @Implementation
    @Override
    protected int stop() {
        handler.removeCallbacksAndMessages(null);
        return super.stop();
    }

    private int play(long duration, String utteranceId) {
        handler.removeCallbacksAndMessages(null);
        handler.post(() -> listener().onStart(utteranceId));
        handler.postDelayed(() -> listener().onDone(utteranceId), duration);
        return TextToSpeech.SUCCESS;
    }

    private UtteranceProgressListener listener() {
        UtteranceProgressListener listener = getUtteranceProgressListener();
        return listener != null ? listener : new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {}

            @Override
            public void onDone(String utteranceId) {}

            @Override
            public void onError(String utteranceId) {}
        };
    }
}

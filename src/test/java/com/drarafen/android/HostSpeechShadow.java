package com.drarafen.android;

import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Plays silent utterances as a TTS engine does (Robolectric only shadows spoken ones): the
 * utterance starts at once and is done after its duration.
 */
@Implements(TextToSpeech.class)
public class HostSpeechShadow extends ShadowTextToSpeech {

    @Implementation
    protected int playSilentUtterance(long durationInMs, int queueMode, String utteranceId) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            UtteranceProgressListener listener = getUtteranceProgressListener();
            if (listener != null) listener.onStart(utteranceId);
        });
        handler.postDelayed(() -> {
            UtteranceProgressListener listener = getUtteranceProgressListener();
            if (listener != null && !isStopped()) listener.onDone(utteranceId);
        }, durationInMs);
        return TextToSpeech.SUCCESS;
    }
}

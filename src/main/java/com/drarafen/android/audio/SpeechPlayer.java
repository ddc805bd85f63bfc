/*
 * Wraps one TextToSpeech engine that speaks a single utterance at a time, tagged with a string id,
 * and reports its start and end to one SpeechPlaybackListener. The engine initialises
 * asynchronously: the id and text of a play() made before then are stored, and onInit sends them
 * once ready or reports them ended if the engine failed. Every play() or delay() flushes the queue
 * and replaces the current id. getPlayingId returns that id until the utterance finishes, stop()
 * or release() is called, or another request replaces it. The progress callbacks compare the
 * engine's id with the current one, so callbacks from a replaced utterance are dropped.
 */
package com.drarafen.android.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class SpeechPlayer implements TextToSpeech.OnInitListener {

    private final TextToSpeech speech;
    private final AudioManager audioManager;

    private String id, text;
    private SpeechPlaybackListener listener;

    /**
     * init becomes true once onInit has run; available means the engine started successfully.
     */
    private boolean init, available;
    /**
     * The session id generated for the last play() on API 21 and later; it is 0 otherwise.
     */
    private int audioSessionId;

    public SpeechPlayer(Context context) {

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        speech = new TextToSpeech(context, this);
        speech.setOnUtteranceProgressListener(stateListener);
    }

    @Override
    public void onInit(int status) {

        init = true;
        available = status == TextToSpeech.SUCCESS;

        if (available) {

            int result = speech.setLanguage(Locale.US);
            // Falls back from US English to plain English when the US voice data is missing or
            // unsupported.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                speech.setLanguage(Locale.ENGLISH);
            }

            // A request made before the engine was ready was only stored, so it is sent now. If
            // the engine failed, the stored request goes through the error path and is reported as
            // ended, so the listener's chain continues.
            if (id != null) {
                play(listener, id, text);
            }

        } else if (id != null) {

            stateListener.onError(id);
        }
    }

    public boolean isAvailable() {
        // Returns true until onInit has run, so callers can accept text before the engine is
        // ready.
        return available || !init;
    }

    public int getAudioSessionId() {
        return audioSessionId;
    }

    public String getPlayingId() {
        return id;
    }

    public void delay(@NonNull SpeechPlaybackListener listener, @NonNull String id, int duration) {

        this.listener = listener;

        // The id is written under the same lock that onDone uses to check and clear it.
        synchronized (this) {
            this.id = id;
        }
        this.text = null;

        // Plays duration milliseconds of silence under the given id, so its end arrives through
        // onDone like a spoken utterance. With a failed engine, the end is reported at once.
        if (available) {

            if (Build.VERSION.SDK_INT >= 21) {

                speech.playSilentUtterance(duration, TextToSpeech.QUEUE_FLUSH, id);

            } else {

                HashMap<String, String> params = new HashMap<>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id);
                speech.playSilence(duration, TextToSpeech.QUEUE_FLUSH, params);
            }

        } else if (init) {

            listener.onSpeechPlaybackEnd(this, id);
        }
    }

    public void play(@NonNull SpeechPlaybackListener listener, @NonNull String id, @NonNull String text) {

        this.listener = listener;

        synchronized (this) {
            this.id = id;
        }
        this.text = text;

        // On API 21 and later a fresh session id is made for each utterance, passed with it, and
        // exposed by getAudioSessionId. Both branches speak on the music stream.
        audioSessionId = 0;

        if (available) {

            if (Build.VERSION.SDK_INT >= 21) {

                Bundle params = new Bundle();

                audioSessionId = audioManager.generateAudioSessionId();

                params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
                params.putInt(TextToSpeech.Engine.KEY_PARAM_SESSION_ID, audioSessionId);
                speech.speak(text, TextToSpeech.QUEUE_FLUSH, params, id);

            } else {

                HashMap<String, String> params = new HashMap<>();
                params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id);
                speech.speak(text, TextToSpeech.QUEUE_FLUSH, params);
            }

        } else if (init) {

            listener.onSpeechPlaybackEnd(this, id);
        }
    }

    public void stop() {

        // Clearing the id first makes the progress callbacks ignore the stopped utterance.
        id = null;

        if (available) {
            speech.stop();
        }
    }

    public void release() {

        init = false;

        if (available) {
            available = false;
            speech.stop();
        }

        id = null;

        // shutdown frees the engine. The speech field is final, so this object cannot speak again
        // afterwards.
        speech.shutdown();
    }

    private final UtteranceProgressListener stateListener = new UtteranceProgressListener() {

        @Override
        public void onStart(String id) {
            // An engine id of null is accepted as a match; the listener always receives the stored
            // id.
            if (SpeechPlayer.this.id != null && (id == null || SpeechPlayer.this.id.equals(id))) {
                listener.onSpeechPlaybackStart(SpeechPlayer.this, SpeechPlayer.this.id);
            }
        }

        @Override
        public void onDone(String id) {
            String pid = null;
            // Checked and cleared in one step, so a play() on another thread in between is not
            // wiped.
            synchronized (SpeechPlayer.this) {
                if (SpeechPlayer.this.id != null && (id == null || SpeechPlayer.this.id.equals(id))) {
                    pid = SpeechPlayer.this.id;
                    SpeechPlayer.this.id = null;
                }
            }
            if (pid != null) {
                listener.onSpeechPlaybackEnd(SpeechPlayer.this, pid);
            }
        }

        @Override
        public void onError(String id) {
            // A failed utterance is reported as an ordinary end.
            onDone(id);
        }
    };
}

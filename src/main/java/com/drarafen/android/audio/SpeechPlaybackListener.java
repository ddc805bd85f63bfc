package com.drarafen.android.audio;

/**
 * Told, by utterance id, when a SpeechPlayer utterance starts and when it ends or fails.
 */
public interface SpeechPlaybackListener {

    void onSpeechPlaybackStart(SpeechPlayer controller, String id);

    void onSpeechPlaybackEnd(SpeechPlayer controller, String id);
}

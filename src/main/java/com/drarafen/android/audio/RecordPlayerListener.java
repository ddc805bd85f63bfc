package com.drarafen.android.audio;

/**
 * The callbacks a RecordPlayer makes: onPlayerStart when playback is requested, onPlaybackStart
 * when sound actually begins, then stop, end or error.
 */
public interface RecordPlayerListener {

    void onPlayerStart(RecordPlayer player);

    void onPlaybackStart(RecordPlayer player);

    void onPlaybackError(RecordPlayer player, int error);

    void onPlaybackEnd(RecordPlayer player);

    void onPlayerStop(RecordPlayer player);
}

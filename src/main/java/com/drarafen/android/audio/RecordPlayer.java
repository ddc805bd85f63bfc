/*
 * The common contract for playing a Record: AudioRecordPlayer implements it for audio records and
 * TextRecordPlayer for spoken text. Callers choose a player with isCanPlay and hear progress
 * through RecordPlayerListener. Both implementations give positions and durations in milliseconds.
 */
package com.drarafen.android.audio;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.drarafen.android.model.Record;

public interface RecordPlayer {

    int getPlaySessionId();

    Record getPlayRecord();

    boolean shouldPlayRecordTitle();

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    int getPlayableContentType();

    boolean isCanPlay(@NonNull Record record);

    int getAudioSessionId();

    boolean isPlaying();

    boolean isPaused();

    int getPlayPosition();

    int getPlayDuration();

    void play(@NonNull Context context, int sessionId, @NonNull Record record, boolean playTitle, boolean fromStart);

    void resume();

    void pause();

    void stop(boolean silent);

    void seekTo(int position);

    void release();
}

/*
 * Plays text records as speech through a SpeechPlayer. It can speak the user name as a title, then
 * one second of silence, then the record text; each step is started from onSpeechPlaybackEnd when
 * the previous one ends. Utterance ids combine a fixed prefix, a kind (Title, Delay or Text) and
 * the record id, and callbacks for other records are filtered out by the ":" + id suffix. Duration
 * is estimated from the word count and position from the wall clock since the text began. pause()
 * keeps no position: resume() restarts from the title or text, and seekTo does nothing.
 */
package com.drarafen.android.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.drarafen.android.model.Record;
import com.drarafen.android.util.PlaybackUtils;

public class TextRecordPlayer implements RecordPlayer, SpeechPlaybackListener {

    private final RecordPlayerListener listener;
    private final SpeechPlayer textPlayer;

    private Record record;

    /**
     * playbackDuration is an estimate in milliseconds, set by play().
     */
    private int sessionId, playbackDuration;
    /**
     * The wall-clock time at which the text utterance started, or 0 while it is not being spoken.
     */
    private long playbackStartTime;
    private boolean playing, playTitle;

    public TextRecordPlayer(@NonNull RecordPlayerListener listener, @NonNull SpeechPlayer textPlayer) {
        this.listener = listener;
        this.textPlayer = textPlayer;
    }

    @Override
    public int getPlaySessionId() {
        return sessionId;
    }

    @Override
    public Record getPlayRecord() {
        return record;
    }

    @Override
    public boolean shouldPlayRecordTitle() {
        return playTitle;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int getPlayableContentType() {
        return AudioAttributes.CONTENT_TYPE_SPEECH;
    }

    @Override
    public boolean isCanPlay(@NonNull Record record) {
        // Text records are refused once the speech engine has failed to start.
        return textPlayer.isAvailable() && PlaybackUtils.isTextRecord(record);
    }

    @Override
    public int getAudioSessionId() {
        return textPlayer.getAudioSessionId();
    }

    @Override
    public boolean isPlaying() {

        if (record == null || !playing) {
            return false;
        }

        // Any of this record's utterances counts as playing, whether title, delay or text.
        String id = textPlayer.getPlayingId();

        return id != null && id.endsWith(":" + record.getId());
    }

    @Override
    public boolean isPaused() {
        // Pausing keeps no position, so this player is never in a paused state.
        return false;
    }

    @Override
    public int getPlayPosition() {

        // Only the text utterance advances the position; for example, text that started 3200 ms
        // ago gives 3200. Title and delay give 0.
        if (record != null && playing && playbackStartTime > 0) {
            String id = textPlayer.getPlayingId();
            if (id != null && id.equals("10-4:Text:" + record.getId())) {
                return (int) (System.currentTimeMillis() - playbackStartTime);
            }
        }

        return 0;
    }

    @Override
    public int getPlayDuration() {
        return playbackDuration;
    }

    @Override
    public void play(@NonNull Context context, int sessionId, @NonNull Record record, boolean playTitle, boolean fromStart) {

        this.playTitle = playTitle;
        this.sessionId = sessionId;
        this.record = record;

        // Estimated at 2.5 words per second, at least one second
        float seconds = Math.max(record.getText().split("\\W+").length / 2.5F, 1.0F);
        // For example, "Hello there, my friend" splits into 4 words, giving 1.6 s or 1600 ms. A
        // single word gives 0.4 s, which is raised to 1000 ms.
        this.playbackDuration = Math.round(seconds * 1000.0F);

        playing = true;

        listener.onPlayerStart(this);

        // Each request flushes whatever the speech player was saying, since it speaks one
        // utterance at a time.
        if (playTitle) {
            textPlayer.play(this, "10-4:Title:" + record.getId(), record.getUser().getUsername());
        } else {
            textPlayer.play(this, "10-4:Text:" + record.getId(), record.getText());
        }
    }

    @Override
    public void resume() {

        // Needs an earlier play(), because it reuses the stored record. Speech restarts from the
        // beginning of the title or the text.
        playing = true;

        listener.onPlayerStart(this);

        if (playTitle) {
            textPlayer.play(this, "10-4:Title:" + record.getId(), record.getUser().getUsername());
        } else {
            textPlayer.play(this, "10-4:Text:" + record.getId(), record.getText());
        }
    }

    @Override
    public void pause() {

        playing = false;

        textPlayer.stop();

        listener.onPlayerStop(this);
    }

    @Override
    public void stop(boolean silent) {

        playing = false;

        textPlayer.stop();

        if (!silent) {
            listener.onPlayerStop(this);
        }
    }

    @Override
    public void seekTo(int position) {
    }

    @Override
    public void release() {
        // Only clears the flag; the SpeechPlayer given to the constructor is neither stopped nor
        // shut down here.
        playing = false;
    }

    @Override
    public void onSpeechPlaybackStart(SpeechPlayer controller, String id) {

        if (id == null || record == null) {
            return;
        }

        // Title and delay do not count as the start of playback, so onPlaybackStart fires once per
        // text.
        if (id.equals("10-4:Text:" + record.getId())) {
            playbackStartTime = System.currentTimeMillis();
            listener.onPlaybackStart(this);
        }
    }

    @Override
    public void onSpeechPlaybackEnd(SpeechPlayer controller, String id) {

        // Ends that belong to another record clear the clock and are otherwise ignored.
        if (id == null || record == null || !id.endsWith(":" + record.getId())) {
            playbackStartTime = 0;
            return;
        }

        // Title, then a one second pause, then the text
        if (id.startsWith("10-4:Title:")) {

            textPlayer.delay(this, "10-4:Delay:" + record.getId(), 1000);

        } else if (id.startsWith("10-4:Delay:")) {

            textPlayer.play(this, "10-4:Text:" + record.getId(), record.getText());

        } else if (id.startsWith("10-4:Text:")) {

            // The text has finished: the clock and flag are cleared, and the end of playback is
            // reported.
            playbackStartTime = 0;
            playing = false;

            listener.onPlaybackEnd(this);
        }
    }
}

/*
 * Plays an audio record through one reused MediaPlayer, optionally after the SpeechPlayer has
 * spoken the record's user name as a title. play() sets the data source, using the
 * PreloaderService file when there is one and the record URL otherwise, and prepares it
 * asynchronously. Playback begins only once playerStartOnPrepared and playerStartOnReady are both
 * true: onPrepared checks this when there is no title, and onSpeechPlaybackEnd checks it when the
 * title ends. The RecordPlayerListener hears onPlayerStart when playback is requested,
 * onPlaybackStart only when sound actually begins, and also stop, end and error. release() drops
 * the MediaPlayer, and the next play() builds a new one.
 */
package com.drarafen.android.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.drarafen.android.model.Record;
import com.drarafen.android.service.PreloaderService;
import com.drarafen.android.util.PlaybackUtils;

import java.io.File;
import java.io.IOException;

public class AudioRecordPlayer implements RecordPlayer, SpeechPlaybackListener {

    private static final String LOG_TAG = "AudioRecordPlayer";

    private final RecordPlayerListener listener;
    private final SpeechPlayer titlePlayer;

    private Record record;
    private int sessionId;
    private boolean playTitle;

    private MediaPlayer player;
    /**
     * True whenever no data source is loaded: at first, and after stop(), release() or a failed
     * load. Position, duration and session getters return 0 while it is set.
     */
    private boolean playerReset = true;
    private boolean playerPreparing = false;
    /**
     * Whether onPrepared may start playback on its own; it is false while a title still has to be
     * spoken.
     */
    private boolean playerStartOnPrepared = false;
    /**
     * Whether the caller currently wants sound. pause() clears it during preparation, so neither
     * onPrepared nor the end of the title starts playback.
     */
    private boolean playerStartOnReady = false;
    private boolean playerPaused = false;
    /**
     * Set when a title is requested or starts, and cleared when this record's title ends. pause()
     * and stop() use it to decide whether to check the title.
     */
    private boolean playingTitle;

    public AudioRecordPlayer(@NonNull RecordPlayerListener listener, @NonNull SpeechPlayer titlePlayer) {
        this.listener = listener;
        this.titlePlayer = titlePlayer;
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

    @Override
    public boolean isCanPlay(@NonNull Record record) {
        return PlaybackUtils.isAudioRecord(record);
    }

    @Override
    public int getAudioSessionId() {
        return playerReset ? 0 : player.getAudioSessionId();
    }

    @Override
    public boolean isPlaying() {
        // The spoken title counts as playing while the speech player's current id ends with ":"
        // plus this record's id, even before the MediaPlayer is ready.
        if (record != null && playTitle) {
            String id = titlePlayer.getPlayingId();
            if (id != null && id.endsWith(":" + record.getId())) {
                return true;
            }
        }

        if (playerReset) {
            return false;
        }

        // During preparation the answer is the caller's intent, because the MediaPlayer itself is
        // not playing yet.
        if (playerPreparing) {
            return playerStartOnReady;
        }

        try {
            return player.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int getPlayPosition() {
        return playerReset ? 0 : player.getCurrentPosition();
    }

    @Override
    public int getPlayDuration() {
        // 200 ms is added to the reported length, so 5000 ms becomes 5200. The result is 0 while
        // nothing is loaded or preparation is running.
        return playerReset || playerPreparing ? 0 : (int) Math.floor(player.getDuration() + 200.0F);
    }

    @Override
    public void play(@NonNull Context context, int sessionId, @NonNull Record record, boolean playTitle, boolean fromStart) {

        this.playTitle = playTitle;
        this.sessionId = sessionId;

        playerPaused = false;

        if (!playerReset) {

            // When the same record is already loaded, nothing is reloaded and the title is not
            // spoken again.
            if (this.record != null && this.record.equals(record)) {

                if (playerPreparing) {

                    playerStartOnReady = true;

                    listener.onPlayerStart(this);

                } else {

                    // Rewinds when asked, or when within 300 ms of the end. For example, position
                    // 4800 of 5000 gives 5100 > 5000, so a finished record plays again from the
                    // start.
                    if (fromStart || player.getCurrentPosition() + 300 > player.getDuration()) {
                        player.seekTo(0);
                    }

                    player.start();

                    listener.onPlaybackStart(this);
                }

                return;
            }

            // A different record replaces the loaded one, so the player is stopped and reset
            // before a new data source can be set.
            if (player.isPlaying()) {
                player.stop();
            }

            player.reset();
            playerReset = true;
        }

        this.record = record;

        try {

            if (player == null) {
                player = new MediaPlayer();
            }

            // The preloaded local file is tried first; if setting it throws, the remote URL is
            // used instead.
            File source = PreloaderService.getInstance().getSource(record);
            if (source != null) {
                try {
                    player.setDataSource(context, Uri.fromFile(source));
                } catch (Exception e) {
                    player.setDataSource(context, Uri.parse(record.getRecordUrl()));
                }
            } else {
                player.setDataSource(context, Uri.parse(record.getRecordUrl()));
            }

            player.setScreenOnWhilePlaying(true);

            player.setOnPreparedListener(prepareListener);
            player.setOnCompletionListener(completionListener);
            player.setOnErrorListener(errorListener);

            // Preparation is asynchronous, and prepareListener finishes the work.
            player.prepareAsync();

            playerPreparing = true;
            playerStartOnReady = true;
            playerReset = false;

            // With a title, playback starts once the spoken title has ended
            playerStartOnPrepared = !playTitle;

            listener.onPlayerStart(this);

            playingTitle = playTitle;
            // The title id is a fixed prefix, "Title" and the record id; onSpeechPlaybackEnd
            // recognises it by the ":" + id suffix.
            if (playTitle) {
                titlePlayer.play(this,
                        "10-4:Title:" + record.getId(),
                        record.getUser().getUsername());
            }

        } catch (IOException e) {

            // Only IOException is handled here. State goes back to unloaded, and the listener
            // hears a stop followed by error code 0.
            this.record = null;

            if (player != null) {
                player.reset();
            }

            playerReset = true;
            playerPreparing = false;

            listener.onPlayerStop(this);
            listener.onPlaybackError(this, 0);
        }
    }

    @Override
    public void resume() {

        // After stop() or release() the record is kept, but there is no loaded player to resume.
        if (record != null && !playerReset) {

            playerPaused = false;

            // While preparing, resuming only marks the wish to start; onPrepared or the end of the
            // title then starts the sound.
            if (playerPreparing) {

                playerStartOnReady = true;

            } else {

                player.start();

                listener.onPlaybackStart(this);
            }
        }
    }

    @Override
    public void pause() {

        // The title is stopped only if the speech player is still on this record's title, so
        // speech for anything else is left alone.
        if (playingTitle && record != null) {

            String id = titlePlayer.getPlayingId();
            if (id != null && id.endsWith(":" + record.getId())) {
                titlePlayer.stop();
            }
        }

        if (!playerReset) {

            playerPaused = true;

            // During preparation there is nothing to pause, so the flag is cleared to keep
            // onPrepared and onSpeechPlaybackEnd from starting playback.
            if (playerPreparing) {

                playerStartOnReady = false;

            } else {

                if (player.isPlaying()) {
                    player.pause();
                }
            }
        }

        // onPlayerStop is reported even when nothing was loaded.
        listener.onPlayerStop(this);
    }

    @Override
    public boolean isPaused() {
        return playerPaused;
    }

    @Override
    public void stop(boolean silent) {

        if (playingTitle && record != null) {

            String id = titlePlayer.getPlayingId();
            if (id != null && id.endsWith(":" + record.getId())) {
                titlePlayer.stop();
            }
        }

        if (!playerReset) {

            playerPaused = false;

            playerReset = true;

            playerStartOnReady = false;

            playerPreparing = false;

            // Stopping and then resetting returns the MediaPlayer to idle, so play() can set a new
            // data source on the same object.
            player.stop();
            player.reset();
        }

        // silent skips only the listener call; the player is stopped either way.
        if (!silent) {
            listener.onPlayerStop(this);
        }
    }

    @Override
    public void seekTo(int position) {

        if (!playerReset) {
            player.seekTo(position);
        }
    }

    @Override
    public void release() {

        // Marked unloaded first so the getters treat the player as empty, and play() creates a new
        // MediaPlayer afterwards.
        playerReset = true;

        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }

    @Override
    public void onSpeechPlaybackStart(SpeechPlayer controller, String id) {

        if (id != null && record != null && id.endsWith(":" + record.getId())) {
            playingTitle = true;
        }
    }

    @Override
    public void onSpeechPlaybackEnd(SpeechPlayer controller, String id) {

        // Ends of other records' titles are ignored, as are ends that arrive after stop() or
        // release().
        if (playerReset || id == null || record == null || !id.endsWith(":" + record.getId())) {
            return;
        }

        playingTitle = false;

        // If the title ended before the audio was prepared, onPrepared is allowed to start it.
        // Otherwise playback starts now unless pause() cleared playerStartOnReady.
        if (playerPreparing) {

            playerStartOnPrepared = true;

        } else {

            if (playerStartOnReady) {

                player.start();

                listener.onPlaybackStart(this);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int getPlayableContentType() {
        return AudioAttributes.CONTENT_TYPE_MUSIC;
    }

    private final MediaPlayer.OnPreparedListener prepareListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {

            // A preparation that completes after stop() or release() is ignored.
            if (playerReset) {
                return;
            }

            playerPreparing = false;

            // Without both flags, the prepared player waits for the title to end or for resume().
            if (playerStartOnPrepared && playerStartOnReady) {

                player.start();

                listener.onPlaybackStart(AudioRecordPlayer.this);
            }
        }
    };

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // The MediaPlayer stays loaded at its end position, so a later play() of the same
            // record rewinds through the 300 ms check.
            listener.onPlaybackEnd(AudioRecordPlayer.this);
        }
    };

    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener. The listener receives the error code what.
            playerPreparing = false;

            listener.onPlaybackError(AudioRecordPlayer.this, what);

            return true;
        }
    };
}

/*
 * Plays records for bound clients by handing each one to the first of two players that accepts it,
 * holds audio focus while they play, and broadcasts player state changes as PlaybackMessage
 * values. A client's play call through PlaybackBinder stores the request in curPlayback, asks for
 * audio focus, and then either plays at once or waits for a delayed focus gain that the focus
 * listener turns into the actual play. Player callbacks drive the visualizer and messaging. A stop
 * schedules a focus release on the main-looper handler, which a new start or focus request
 * cancels. The focus flags are shared between the listener, the handler and binder calls, and are
 * read and written under AUDIO_FOCUS_LOCK. When another user's record stops or ends, the played
 * seconds are reported through MainListenRecordTask.
 */
package com.drarafen.android.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.pelderix.android.support.task.TaskLoaderResult;
import com.drarafen.android.App;
import com.drarafen.android.Session;
import com.drarafen.android.audio.AudioRecordPlayer;
import com.drarafen.android.audio.RecordPlayer;
import com.drarafen.android.audio.RecordPlayerListener;
import com.drarafen.android.audio.SpeechPlayer;
import com.drarafen.android.audio.TextRecordPlayer;
import com.drarafen.android.audio.VisualizerProcessor;
import com.drarafen.android.loader.BaseTask;
import com.drarafen.android.loader.MainListenRecordTask;
import com.drarafen.android.loader.TaskResultListener;
import com.drarafen.android.model.Record;

/**
 * Service responsible for actual playback of provided records & providing
 * global access to different playback parameters to its client.
 */
public class PlaybackService extends BaseMessagingService<PlaybackService.PlaybackMessage>
        implements RecordPlayerListener, TaskResultListener {

    /**
     * Message code for the deferred focus release. onPlayerStop posts it; onPlayerStart,
     * requestAudioFocus and a transient focus loss remove it.
     */
    private static final int ID_RELEASE_AUDIO_FOCUS = 100;
    /**
     * Built in onCreate in priority order. play() takes the first player whose isCanPlay accepts
     * the record, so the audio player wins when both accept one.
     */
    private RecordPlayer[] players;
    private SpeechPlayer speechPlayer;
    /**
     * Null until the first play() finds a matching player; after that it is only replaced by a
     * later play() call.
     */
    private PlaybackInfo curPlayback;

    private VisualizerProcessor visualizer;
    /**
     * Copied into every state message. play() sets it to true while the previous playback is
     * stopped, then to the caller's mode.
     */
    private boolean continuousPlayback;

    /**
     * The last listen report sent; a new report goes out only for a different record id or a
     * longer played time.
     */
    private long lastReportedRecordId;
    private int lastReportedLength;

    /**
     * Used only on API 26 and above; a matching content type lets requestAudioFocus reuse it
     * instead of requesting again.
     */
    private AudioFocusRequest audioFocusRequest;
    private AudioManager audioManager;
    /**
     * Granted means focus is held now. Listening means the last request was not FAILED and focus
     * has not been released yet. Delayed means the request returned DELAYED, so the next gain must
     * start curPlayback.
     */
    private boolean audioFocusGranted;
    private boolean listeningAudioFocus;
    private boolean playbackDelayed;

    private final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {

                // Id of the record to resume on the next gain, 0 for none; it is set only on a
                // transient loss that interrupts active playback.
                private long resumeRecordIdOnFocusGain;

                @Override
                public void onAudioFocusChange(int focusChange) {
                    synchronized (AUDIO_FOCUS_LOCK) {
                        switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS:
                            // Every kind of loss clears granted and delayed; a permanent loss
                            // never stores a resume id, so a later gain does not restart playback
                            // on its own.
                            audioFocusGranted = false;
                            playbackDelayed = false;
                            resumeRecordIdOnFocusGain = 0;
                            if (curPlayback != null) {
                                if (focusChange != AudioManager.AUDIOFOCUS_LOSS
                                        && curPlayback.player.isPlaying()) {
                                    resumeRecordIdOnFocusGain = curPlayback.player
                                            .getPlayRecord().getId();
                                }
                                curPlayback.player.pause();
                                // The pause schedules the focus release; a transient loss keeps
                                // the request, so the gain that ends it can resume playback.
                                if (resumeRecordIdOnFocusGain != 0) {
                                    handler.removeMessages(ID_RELEASE_AUDIO_FOCUS);
                                }
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:
                            audioFocusGranted = true;
                            if (curPlayback != null) {
                                // A delayed request is granted here: the stored parameters are
                                // replayed through PlaybackInfo.play, starting the record from the
                                // beginning of the call rather than resuming.
                                if (playbackDelayed) {
                                    playbackDelayed = false;
                                    resumeRecordIdOnFocusGain = 0;
                                    curPlayback.play(PlaybackService.this);
                                } else if (resumeRecordIdOnFocusGain == curPlayback.player
                                        .getPlayRecord().getId()) {
                                    resumeRecordIdOnFocusGain = 0;
                                    curPlayback.player.resume();
                                }
                            }
                            break;
                        }
                    }
                }
            };


    /**
     * Runs on the main looper and handles only the deferred focus release.
     */
    private Handler handler = new Handler(App.getContext().getMainLooper(),
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                    case ID_RELEASE_AUDIO_FOCUS:
                        synchronized (AUDIO_FOCUS_LOCK) {
                            // API 26+ abandons the stored request object; older APIs abandon by
                            // listener, and only if a request was made. Both paths clear the flags
                            // so the next requestAudioFocus asks the system again.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (audioFocusRequest != null) {
                                    audioManager.abandonAudioFocusRequest(audioFocusRequest);
                                    audioFocusRequest = null;
                                }
                            } else if (listeningAudioFocus) {
                                audioManager.abandonAudioFocus(audioFocusChangeListener);
                            }
                            audioFocusGranted = false;
                            listeningAudioFocus = false;
                        }
                        break;
                    }
                    // Reports every message as handled, including unknown codes.
                    return true;
                }
            });
    /**
     * Guards audioFocusGranted, listeningAudioFocus, playbackDelayed and audioFocusRequest across
     * listener, handler and binder threads.
     */
    private final Object AUDIO_FOCUS_LOCK = new Object();

    public enum State {
        PLAYER_START, PLAYER_STOP, PLAYBACK_START, PLAYBACK_END, PLAYBACK_ERROR
    }

    @Override
    public void onCreate() {
        super.onCreate();
        visualizer = new VisualizerProcessor(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        speechPlayer = new SpeechPlayer(this);
        // Both players share the single speechPlayer, which onDestroy releases separately after
        // them.
        players = new RecordPlayer[]{
                new AudioRecordPlayer(this, speechPlayer),
                new TextRecordPlayer(this, speechPlayer)};
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Assumes onCreate ran, since players is only assigned there.
        for (RecordPlayer player : players) {
            player.release();
        }
        if (speechPlayer != null) {
            speechPlayer.release();
        }
        // might be playing when the service gets destroyed, then
        // onPlaybackEnd() is not called
        visualizer.stop();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but all binders act on the same service fields.
        return new PlaybackBinder();
    }

    @Override
    public void onPlayerStart(RecordPlayer player) {
        // Cancelling the pending release keeps focus held across back-to-back records. The
        // visualizer is restarted in onPlaybackStart once an audio session id is known.
        handler.removeMessages(ID_RELEASE_AUDIO_FOCUS);
        visualizer.stop();
        onRecordStateChange(State.PLAYER_START, player);
    }

    @Override
    public void onPlayerStop(RecordPlayer player) {
        //does not release the audio focus right away
        // because another playback can start with barely
        // noticeable delay
        handler.sendEmptyMessageDelayed(ID_RELEASE_AUDIO_FOCUS, 500);
        // A paused player only pauses the visualizer so it can continue on resume; any other stop
        // ends it.
        if (player.isPaused()) {
            visualizer.pause();
        } else {
            visualizer.stop();
        }
        onRecordStateChange(State.PLAYER_STOP, player);
    }

    @Override
    public void onPlaybackStart(RecordPlayer player) {
        int sessionId = player.getAudioSessionId();
        // A session id of 0 leaves the visualizer off for this playback; the state message is
        // still sent.
        if (sessionId != 0) {
            long recordId = player.getPlayRecord().getId();
            visualizer.start(recordId, sessionId);
        }
        onRecordStateChange(State.PLAYBACK_START, player);
    }

    @Override
    public void onPlaybackEnd(RecordPlayer player) {
        visualizer.stop();
        //playback ends on its own, the entire duration was played
        onPlaybackComplete(player, true);
        onRecordStateChange(State.PLAYBACK_END, player);
    }

    @Override
    public void onPlaybackError(RecordPlayer player, int error) {
        visualizer.stop();
        Record playRecord = player.getPlayRecord();
        // Errors carry the player's error code, record id 0 when no record is set, and always
        // continuous=false.
        sendMessage(new PlaybackMessage(State.PLAYBACK_ERROR, player.getPlaySessionId(), error,
                playRecord != null ? playRecord.getId() : 0, false));
    }

    private void onRecordStateChange(State state, RecordPlayer player) {
        Record playRecord = player.getPlayRecord();
        // State messages always carry error code 0 and the current continuousPlayback value.
        sendMessage(new PlaybackMessage(state, player.getPlaySessionId(), 0,
                playRecord != null ? playRecord.getId() : 0, continuousPlayback));
    }

    /**
     * Skips missing records and the session user's own records. Full completion reports the
     * duration, anything else the current position; milliseconds are truncated to seconds, e.g.
     * 2500 ms gives 2 and under 1000 ms gives 0, which is not reported. For the same record,
     * reporting 30 s then pausing at 20 s sends nothing, while a later full play of 60 s sends 60.
     */
    private void onPlaybackComplete(@NonNull RecordPlayer player, boolean full) {
        Record playRecord = player.getPlayRecord();
        if (playRecord == null
                || playRecord.getUser().getId() == Session.getUserId()) {
            return;
        }
        int playedTime = (full ? player.getPlayDuration() : player.getPlayPosition()) / 1000;
        if (playedTime == 0) {
            return;
        }
        if (playRecord.getId() != lastReportedRecordId
                || (playedTime > lastReportedLength)) {
            lastReportedRecordId = playRecord.getId();
            lastReportedLength = playedTime;
            //not interested in the result of this operation
            new MainListenRecordTask(this, MainListenRecordTask.createArguments(
                    lastReportedRecordId, lastReportedLength)).execute();
        }

    }


    /**
     * Returns an AudioManager request result. On API 26+, an existing request with the same
     * content type that is still listening is reused: it returns GRANTED if focus is held,
     * otherwise it marks playback as delayed and returns DELAYED. A different content type
     * abandons the old request and creates a new one. On older APIs, an active listener returns
     * the cached granted state (GRANTED or FAILED) without asking again.
     */
    private int requestAudioFocus(@NonNull RecordPlayer player) {
        synchronized (AUDIO_FOCUS_LOCK) {
            // a new request cancels the pending audio focus release
            handler.removeMessages(ID_RELEASE_AUDIO_FOCUS);
            int focusResult;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (audioFocusRequest != null
                        && audioFocusRequest.getAudioAttributes().getContentType() == player
                        .getPlayableContentType()
                        && listeningAudioFocus) {
                    // no need to request again, correct content type is already set
                    if (audioFocusGranted) {
                        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
                    }
                    playbackDelayed = true;
                    return AudioManager.AUDIOFOCUS_REQUEST_DELAYED;
                }
                if (audioFocusRequest != null) {
                    audioManager.abandonAudioFocusRequest(audioFocusRequest);
                    audioFocusRequest = null;
                }
                audioFocusRequest = createAudioFocusRequest(player);
                focusResult = audioManager.requestAudioFocus(audioFocusRequest);
                playbackDelayed = focusResult == AudioManager.AUDIOFOCUS_REQUEST_DELAYED;
            } else {
                if (listeningAudioFocus) {
                    return audioFocusGranted
                            ? AudioManager.AUDIOFOCUS_REQUEST_GRANTED : AudioManager
                            .AUDIOFOCUS_REQUEST_FAILED;
                } else {
                    focusResult = audioManager.requestAudioFocus(audioFocusChangeListener,
                            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                }
            }

            // DELAYED counts as listening but not granted, so the listener's later gain starts the
            // stored playback.
            audioFocusGranted = focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            listeningAudioFocus = focusResult != AudioManager.AUDIOFOCUS_REQUEST_FAILED;
            return focusResult;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private AudioFocusRequest createAudioFocusRequest(@NonNull RecordPlayer player) {
        // Asks for full media focus tagged with the player's content type. With pause-when-ducked
        // set, the system does not duck automatically and sends a transient can-duck loss instead,
        // which the listener treats as a pause. Callbacks run on App.getHandler().
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(player.getPlayableContentType())
                        .build())
                .setWillPauseWhenDucked(true)
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(audioFocusChangeListener, App.getHandler())
                .build();
    }

    /**
     * Receives the listen-report task started in onPlaybackComplete; no result needs handling.
     */
    @Override
    public void onTaskFinished(BaseTask task, TaskLoaderResult result) {
    }

    /**
     * Tuples to pass the current playback information to clients.
     */
    public static class PlaybackMessage {

        /**
         * Immutable snapshot of one state change; toString leaves out errorCode and recordId.
         */
        public final State state;
        public final int sessionId;
        public final int errorCode;
        public final long recordId;
        public final boolean continuousPlayback;

        public PlaybackMessage(State state, int sessionId, int errorCode,
                               long recordId, boolean continuousPlayback) {
            this.state = state;
            this.sessionId = sessionId;
            this.errorCode = errorCode;
            this.recordId = recordId;
            this.continuousPlayback = continuousPlayback;
        }

        @Override
        public String toString() {
            return "PlaybackMessage{" +
                    "state=" + state +
                    ", sessionId=" + sessionId +
                    ", continuous=" + continuousPlayback +
                    '}';
        }
    }

    /**
     * Holds the information of the current playback,
     * allows to initiate the playback with the same parameters
     * (e.g. when the audio focus was granted but the playback was delayed)
     */
    private static class PlaybackInfo {
        /**
         * Keeps the exact play arguments so a delayed focus gain can start the same request later.
         */
        private final RecordPlayer player;
        private final int sessionId;
        private final Record record;
        private final boolean playTitle;
        private final boolean resetPosition;

        public PlaybackInfo(RecordPlayer player, int sessionId, Record record,
                            boolean playRecordTitle, boolean resetPosition) {
            this.player = player;
            this.sessionId = sessionId;
            this.record = record;
            this.playTitle = playRecordTitle;
            this.resetPosition = resetPosition;
        }

        public void play(Context context) {
            player.play(context, sessionId, record, playTitle, resetPosition);
        }
    }

    /**
     * Messaging binder to enable playback control from the client outside the service.
     */
    public class PlaybackBinder extends BaseMessagingBinder {

        public boolean isSpeechEngineAvailable() {
            return speechPlayer.isAvailable();
        }

        public boolean play(int sessionId, @NonNull Record record,
                            boolean playRecordTitle, boolean resetPosition) {
            // Plays in non-continuous mode.
            return play(sessionId, record, playRecordTitle, resetPosition, false);
        }

        public boolean play(int sessionId, @NonNull Record record,
                            boolean playRecordTitle, boolean resetPosition, boolean continuous) {
            // Returns true when playback started or is waiting for a delayed gain, and false when
            // no player accepts the record or focus is refused. The previous playback gets a
            // partial listen report if it was playing. Its player is stopped only when a different
            // player takes over; the same player is left for its own play call to handle.
            for (RecordPlayer player : PlaybackService.this.players) {
                if (player.isCanPlay(record)) {
                    continuousPlayback = true;
                    if (curPlayback != null) {
                        if (curPlayback.player.isPlaying()) {
                            onPlaybackComplete(curPlayback.player, false);

                        }
                        if (curPlayback.player != player) {
                            curPlayback.player.stop(false);
                        }
                    }
                    // the previous playback is stopped as continuous, the new one takes the given mode
                    continuousPlayback = continuous;
                    curPlayback = new PlaybackInfo(player, sessionId, record,
                            playRecordTitle, resetPosition);
                    // curPlayback is already replaced at this point, so a delayed gain later
                    // starts this new record, not the previous one.
                    if (requestAudioFocus(player) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        return playbackDelayed;
                    }
                    curPlayback.play(PlaybackService.this);
                    return true;
                }
            }
            return false;
        }

        public void resume() {
            // Does nothing until play() has stored a playback.
            if (curPlayback == null) {
                return;
            }
            // Without granted focus, including the delayed case, the player stays paused.
            if (requestAudioFocus(curPlayback.player) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                curPlayback.player.resume();
            }
        }

        public void pause() {
            if (curPlayback == null) {
                return;
            }
            // Reports only while playing, so repeating pause or stop does not send the same listen
            // report again.
            if (curPlayback.player.isPlaying()) {
                onPlaybackComplete(curPlayback.player, false);
            }
            // The player's stop callback posts the deferred focus release.
            curPlayback.player.pause();
        }

        public void stop() {
            if (curPlayback == null) {
                return;
            }
            if (curPlayback.player.isPlaying()) {
                onPlaybackComplete(curPlayback.player, false);
            }
            // Stops with false, the same argument play() uses when switching players.
            curPlayback.player.stop(false);
        }

        public void release() {
            if (curPlayback == null) {
                return;
            }
            // Releases only the current player; curPlayback keeps pointing at it.
            curPlayback.player.release();
        }

        @Nullable
        public Record getPlayRecord() {
            return curPlayback == null ? null : curPlayback.record;
        }

        public boolean shouldPlayRecordTitle() {
            // The getters below return false, 0 or null until a playback has been stored.
            return curPlayback == null ? false : curPlayback.player.shouldPlayRecordTitle();
        }

        public int getPlaybackSessionId() {
            return curPlayback == null ? 0 : curPlayback.player.getPlaySessionId();
        }

        public boolean isPlaying() {
            return curPlayback == null ? false : curPlayback.player.isPlaying();
        }

        public int getPlayPosition() {
            return curPlayback == null ? 0 : curPlayback.player.getPlayPosition();
        }

        public int getPlayDuration() {
            return curPlayback == null ? 0 : curPlayback.player.getPlayDuration();
        }

        public void seekTo(int position) {
            if (curPlayback == null) {
                return;
            }
            // Forwards the position unchanged; does nothing without a current playback.
            curPlayback.player.seekTo(position);
        }

        public void addVisualizerListener(@NonNull VisualizerProcessor.VisualizerListener listener) {
            // Visualizer listeners stay registered across playbacks, independent of curPlayback.
            visualizer.addListener(listener);
        }

        public void removeVisualizerListener(@NonNull VisualizerProcessor.VisualizerListener
                                                     listener) {
            visualizer.removeListener(listener);
        }

    }


}

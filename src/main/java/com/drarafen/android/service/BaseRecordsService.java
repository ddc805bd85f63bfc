/*
 * Base for services that play records through a bound PlaybackService and report their state as
 * RecordStateMessage broadcasts. onCreate prepares the MediaConnectService intent and binds
 * PlaybackService. Once connected, this service listens to playback broadcasts, keeps only those
 * carrying its own session id, and routes them to the onPlaybackStart, onPlaybackComplete and
 * onPlaybackError hooks. Subclasses supply the notification channel id, the session id and whether
 * records remain. A UI-active flag set through the binder decides whether MediaConnectService is
 * started when playback begins.
 */
package com.drarafen.android.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;

import com.drarafen.android.model.Record;

public abstract class BaseRecordsService extends BaseMessagingService<BaseRecordsService.RecordStateMessage> {

    protected NotificationManager notificationManager;
    protected NotificationManagerCompat notificationManagerCompat;

    /**
     * Carries this service's notification channel id so MediaConnectService starts with it; built
     * in onCreate and null before then.
     */
    protected Intent mediaConnectIntent;

    public static final String PARAM_STATE = "State";
    public static final String PARAM_TASK_ID = "TaskId";
    public static final String PARAM_TASK_ARGUMENTS = "TaskArguments";
    public static final String PARAM_TASK_ERROR = "TaskError";

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    BaseRecordsService() {}

    protected abstract String getNotificationChannelId();

    public enum State {
        LOADING, READY, UPDATE, RECORD_CHANGED, ERROR, CRITICAL_ERROR
    }

    /**
     * The one-argument form leaves taskId at zero and taskArgs and taskMessage null; toString
     * prints only the state.
     */
    public static class RecordStateMessage {

        public final State state;
        public final String taskMessage;
        public final int taskId;
        public final Bundle taskArgs;

        public RecordStateMessage(State state) {
            this.state = state;
            this.taskId = 0;
            this.taskArgs = null;
            this.taskMessage = null;
        }

        @SuppressWarnings("all")
        public RecordStateMessage(State state, int taskId, Bundle taskArgs, String taskMessage) {
            this.state = state;
            this.taskId = taskId;
            this.taskArgs = taskArgs;
            this.taskMessage = taskMessage;
        }

        @Override
        public String toString() {
            return "RecordStateMessage{" +
                    "state=" + state +
                    '}';
        }
    }

    protected abstract boolean hasRecordsToPlay();

    protected abstract class BaseRecordsBinder extends BaseMessagingBinder {

        /**
         * Marks the UI active and, when the subclass still has records to play, starts
         * MediaConnectService at once instead of waiting for the next PLAYER_START.
         */
        public void onUIActive() {
            relativeUIActive = true;
            if (hasRecordsToPlay()) {
                startService(mediaConnectIntent);
            }
        }

        public void onUIClose() {
            relativeUIActive = false;
        }

        public boolean isPlaying() {
            return BaseRecordsService.this.isPlaying();
        }

        /**
         * Pauses whatever PlaybackService is playing regardless of session, unlike stopPlaying,
         * which touches only this service's session; does nothing before the binding connects.
         */
        public void stopAnyPlayback() {
            if (playbackService != null && playbackService.isPlaying()) {
                playbackService.pause();
            }
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();

        mediaConnectIntent = new Intent(this, MediaConnectService.class);
        mediaConnectIntent.putExtra(MediaConnectService.EXTRA_CHANNEL_ID, getNotificationChannelId());

        notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        notificationManagerCompat = NotificationManagerCompat.from(this);

        // The binding completes asynchronously, so playbackService stays null until
        // onServiceConnected runs, and callers check for that.
        bindService(new Intent(this, PlaybackService.class), playbackServiceConnection, Service.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Set before stopPlaying so that this session is stopped rather than paused, and so the
        // playback listener unsubscribes itself on its next message.
        isDestroying = true;
        stopPlaying();
        try {
            // Exceptions from unbinding are swallowed, so teardown still finishes if the
            // connection is already gone.
            unbindService(playbackServiceConnection);
        } catch (Exception ignored) { }
    }

    /**
     * @return false if the user completely disabled notifications, or notification  channel is
     * disabled (when sdk >= 26).
     */
    protected boolean isNotificationsAllowed(String channelId) {
        // On Android 8.0 and later, a channel set to IMPORTANCE_NONE counts as disabled; if the
        // channel does not exist, the app-wide setting decides instead.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel != null) {
                return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            }
        }
        //todo: does this method works correctly on API 23+?
        return notificationManagerCompat.areNotificationsEnabled();
    }

    protected void onPlaybackStart(long recordId) {
        // MediaConnectService is started only while the UI is marked active.
        if (relativeUIActive) {
            startService(mediaConnectIntent);
        }
    }

    protected void onPlaybackComplete(long recordId) {}

    protected void onPlaybackError(long recordId, int errorCode) {
        // Without a bound PlaybackService there is nothing to retry or complete, so the error is
        // dropped.
        if (playbackService == null) {
            return;
        }
        switch (errorCode) {
            // restart the same record from scratch
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED: {
                // Restarts only if the failed record is still the one loaded, so a late error for
                // an earlier record is ignored. The title flag is read before release and passed
                // back to play, and the record replays under this service's session id.
                Record record = playbackService.getPlayRecord();
                if (record != null && record.getId() == recordId) {
                    boolean isTitle = playbackService.shouldPlayRecordTitle();
                    playbackService.release();
                    playbackService.play(getPlaybackSessionId(), record, isTitle, false);
                }
                break;
            }
            // Every other error code is handled like the end of the record.
            default: {
                onPlaybackComplete(recordId);
                break;
            }
        }
    }

    protected void stopPlaying() {
        if (playbackService == null) {
            return;
        }
        // Only this service's own session is touched, so another session's playback keeps running;
        // a destroying service stops playback, otherwise it pauses.
        if (playbackService.getPlaybackSessionId() == getPlaybackSessionId()) {
            if (isDestroying) {
                playbackService.stop();
            } else {
                playbackService.pause();
            }
        }
    }

    protected boolean isPlaying() {
        // True only when something is playing and it belongs to this service's session.
        return playbackService != null && playbackService.isPlaying() && playbackService.getPlaybackSessionId() == getPlaybackSessionId();
    }

    protected abstract int getPlaybackSessionId();

    protected void onPlaybackServiceReady() {}

    private final ServiceConnection playbackServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            // The cast requires PlaybackService to return a PlaybackBinder from its binding.
            playbackService = (PlaybackService.PlaybackBinder) binder;
            playbackService.registerBroadcastListener(playbackBroadcastListener);
            // Runs after playbackService is set and this listener is registered, so subclasses can
            // start playback work here.
            onPlaybackServiceReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (playbackService != null) {
                playbackService.unregisterBroadcastListener(playbackBroadcastListener);
                playbackService = null;
            }
        }
    };

    protected PlaybackService.PlaybackBinder playbackService;

    private final BroadcastListener<PlaybackService.PlaybackMessage> playbackBroadcastListener = new BroadcastListener<PlaybackService.PlaybackMessage>() {

        @Override
        public boolean onBroadcastMessage(PlaybackService.PlaybackMessage playbackMessage) {
            // Returning false asks the broadcaster to drop this listener, as
            // BaseMessagingService.handleMessage does, so a destroying service stops receiving
            // playback messages.
            if (isDestroying) {
                return false;
            }
            // Messages for other sessions are ignored, but returning true keeps the subscription.
            if (playbackMessage.sessionId != getPlaybackSessionId()) {
                return true;
            }
            // States not listed here pass through with no action.
            switch (playbackMessage.state) {
                case PLAYER_START: {
                    onPlaybackStart(playbackMessage.recordId);
                    break;
                }
                case PLAYBACK_END: {
                    onPlaybackComplete(playbackMessage.recordId);
                    break;
                }
                case PLAYBACK_ERROR: {
                    onPlaybackError(playbackMessage.recordId, playbackMessage.errorCode);
                    break;
                }
            }
            return true;
        }
    };
    /**
     * Set by onUIActive and cleared by onUIClose; read when playback starts.
     */
    private boolean relativeUIActive = false;
    private boolean isDestroying = false;
}

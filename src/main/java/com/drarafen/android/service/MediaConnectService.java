/*
 * Runs a media browser service that mirrors one of three record sources into a media session, a
 * foreground media notification and a browsable list of playable items. The sources are a feed
 * service, a user chat service and a shared playback service. A channel id arriving through
 * onStartCommand selects the source and binds the matching service, and each connection callback
 * then seeds the notification from that service's current record. Broadcasts from the bound
 * services, session transport controls and UI visibility changes all lead to refreshNotification
 * or updateCurrentNotification. These keep a snapshot of the last record, session id, play flag
 * and UI flag, so unchanged states are skipped. Notifications are built on worker threads, and
 * only the most recently started thread may post its result.
 */
package com.drarafen.android.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarafen.android.App;
import com.drarafen.android.Constants;
import com.drarafen.android.R;
import com.drarafen.android.UILifecycleTracker;
import com.drarafen.android.model.Record;
import com.drarafen.android.model.UserRef;
import com.drarafen.android.util.ControlsViewUtils;
import com.drarafen.android.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * State is written by service, broadcast and session callbacks and read by the notification worker
 * thread, which reads channel and mediaSession directly from this instance; only notificationTask
 * is declared volatile.
 */
public class MediaConnectService extends MediaBrowserServiceCompat {

    /**
     * These ids serve both as the notification channels created in onCreate and as the values
     * accepted in EXTRA_CHANNEL_ID; onChannelChange compares with equals, so callers must pass
     * these exact strings.
     */
    public static final String FEED_CHANNEL_ID = "10-4:Channel:Playback";
    public static final String CHAT_CHANNEL_ID = "10-4:Channel:Chat";
    public static final String STATIC_CHANNEL_ID = "10-4:Channel:Static";

    /**
     * Browser root ids handed out by onGetRoot; onLoadChildren uses them to choose which service
     * supplies the items, and prefixes each media id with the root id.
     */
    private static final String FEED_ROOT_ID = "10-4:Media:Feeds";
    private static final String CHAT_ROOT_ID = "10-4:Media:Chat";
    private static final String STATIC_ROOT_ID = "10-4:Media:Static";
    /**
     * Every update uses this one id, so each startForeground call replaces the shown notification
     * instead of adding another.
     */
    private static final int NOTIFICATION_ID = 2365;

    /**
     * Extra read by onStartCommand; its value is passed to onChannelChange, which binds a service
     * only for the feed and chat channel ids.
     */
    public static final String EXTRA_CHANNEL_ID = "ChannelId";

    private MediaSessionCompat mediaSession;
    /**
     * Each binder stays null until its connection reports connected and is reset on disconnect;
     * the chat binder is also dropped when the feed channel takes over.
     */
    private MainService.MainBinder mainService;
    private UserChatService.UserChatBinder userChatService;
    private PlaybackService.PlaybackBinder playbackService;
    /**
     * Selected channel id, null until the first start intent with the extra; it decides the
     * browser root, the notification channel and which service receives commands.
     */
    private String channel;
    /**
     * Set by onStop when the service shuts itself down; refreshNotification and both broadcast
     * listeners return early while it is true, and the next channel change clears it.
     */
    private boolean stopping;

    /**
     * Snapshot of the arguments last passed to updateNotification: refreshNotification compares
     * against it to skip rebuilds, and updateCurrentNotification replays it with a new UI flag. A
     * null record means no notification is showing.
     */
    private Record lastUpdatedRecord;
    private boolean lastUpdatedPlayStatus;
    private int lastUpdatedPlaybackSessionId;
    private boolean lastUpdatedUIState;
    /**
     * The update thread started last; cleared when the notification is removed. Only this thread
     * may show its notification.
     */
    private volatile NotificationUpdateTask notificationTask;

    private final ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // On connect, this registers for record-state broadcasts and seeds the notification if
            // nothing is shown yet and the feed channel is selected.
            mainService = (MainService.MainBinder) service;
            mainService.registerBroadcastListener(mainBroadcastListener);
            if (lastUpdatedRecord == null && FEED_CHANNEL_ID.equals(channel)) {
                refreshNotification(mainService.getCurrentRecord(), Constants.SESSION_ID_MAIN_SERVICE);
            }
            // Runs even when seeding was skipped; it returns at once while lastUpdatedRecord is
            // still null.
            updateCurrentNotification(UILifecycleTracker.isUIActive());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The listener is unregistered before the field is cleared, because the call needs the
            // binder reference.
            mainService.unregisterBroadcastListener(mainBroadcastListener);
            mainService = null;
        }
    };

    private final ServiceConnection userChatServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            userChatService = (UserChatService.UserChatBinder) service;
            // Mirrors the feed connection but registers no broadcast listener, so chat record
            // changes reach the notification through transport controls, playback broadcasts or UI
            // changes.
            if (lastUpdatedRecord == null && CHAT_CHANNEL_ID.equals(channel)) {
                refreshNotification(userChatService.getCurrentRecord(), Constants.SESSION_ID_USER_CHAT);
            }
            updateCurrentNotification(UILifecycleTracker.isUIActive());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            userChatService = null;
        }
    };

    private final ServiceConnection playbackServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playbackService = (PlaybackService.PlaybackBinder) service;
            playbackService.registerBroadcastListener(playbackBroadcastListener);
            // The one-argument refreshNotification takes its session id from this binder; a null
            // play record removes the notification.
            refreshNotification(playbackService.getPlayRecord());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playbackService = null;
        }
    };

    private final BroadcastReceiver appBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any UI state change redraws the current notification, which adds or removes the stop
            // action and the session's stop action.
            updateCurrentNotification(UILifecycleTracker.isUIActive());
        }
    };

    /**
     * Images are kept in memory only when getApproximateMemoryFit returns a positive
     * value; disk caching is always on.
     */
    private final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(App.getApproximateMemoryFit() > 0)
            .cacheOnDisk(true).considerExifParams(true)
            .build();

    @Override
    public void onCreate() {
        super.onCreate();
        mediaSession = new MediaSessionCompat(this, "MediaService");
        // Every transport action is declared up front so controllers can send commands before any
        // event narrows the set; later setPlaybackState calls replace this state with narrower
        // masks.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_STOP |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
        mediaSession.setPlaybackState(stateBuilder.build());
        mediaSession.setCallback(mediaSessionCallback);
        // Publishing the token lets MediaBrowser clients reach this session.
        setSessionToken(mediaSession.getSessionToken());

        // On Android O and later startForeground needs an existing channel; creating a channel
        // whose id already exists does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            NotificationChannel playbackChannel = new NotificationChannel(FEED_CHANNEL_ID,
                    "Feed", NotificationManager.IMPORTANCE_LOW);
            playbackChannel.setDescription("Feed playback");
            notificationManager.createNotificationChannel(playbackChannel);

            NotificationChannel chatChannel = new NotificationChannel(CHAT_CHANNEL_ID,
                    "Super Chat", NotificationManager.IMPORTANCE_LOW);
            chatChannel.setDescription("Super chat playback");
            notificationManager.createNotificationChannel(chatChannel);

            NotificationChannel staticChannel = new NotificationChannel(STATIC_CHANNEL_ID,
                    "Static", NotificationManager.IMPORTANCE_LOW);
            staticChannel.setDescription("Static playback");
            notificationManager.createNotificationChannel(staticChannel);
        }

        // The playback service stays bound for this service's whole life, while the feed and chat
        // services are bound only by onChannelChange.
        bindService(new Intent(this, PlaybackService.class), playbackServiceConnection,
                BIND_AUTO_CREATE);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                appBroadcastReceiver,
                new IntentFilter(UILifecycleTracker.ACTION_STATE_CHANGE));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaSession.release();
        // unbindService throws for a connection that is not bound, as happens when a channel was
        // never selected, so each unbind is wrapped on its own.
        try {unbindService(mainServiceConnection);} catch (Exception e) {}
        try {unbindService(userChatServiceConnection);} catch (Exception e) {}
        try {unbindService(playbackServiceConnection);} catch (Exception e) {}
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(
                appBroadcastReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without the extra keep the current channel; every intent is still handed to
        // MediaButtonReceiver, which dispatches media button key events to the session callback.
        if (intent != null && intent.hasExtra(EXTRA_CHANNEL_ID)) {
            onChannelChange(intent.getStringExtra(EXTRA_CHANNEL_ID));
        }
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTrimMemory(int level) {
        // Once all UI is hidden, the notification is redrawn as if the UI were inactive, which
        // brings in the stop action.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            updateCurrentNotification(false);
        }
    }

    private void onChannelChange(@Nullable String channel) {
        // Repeating the current channel, including null twice, changes nothing.
        if (StringUtils.equals(channel, this.channel)) return;

        // A new channel cancels an earlier stop so that notifications are posted again.
        stopping = false;

        this.channel=channel;

        // Activated on every switch, undoing a deactivation by onStop or a PLAYER_STOP broadcast;
        // only the feed and chat branches below bind anything, and the static channel binds
        // nothing.
        mediaSession.setActive(true);

        if (FEED_CHANNEL_ID.equals(channel)) {
            if (userChatService != null) {
                try {
                    // Selecting feed releases the chat binding, whereas selecting chat leaves any
                    // feed binding in place.
                    unbindService(userChatServiceConnection);
                } catch (Exception e) {}
                // An unbind reports no disconnection, so the binder is dropped here and the chat
                // service is bound again when its channel returns.
                userChatService = null;
            }
            if (mainService == null) {
                // This connecting state stays until the connection callback or a broadcast
                // publishes a real one.
                mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(
                        PlaybackStateCompat.STATE_CONNECTING, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f).build());
                bindService(new Intent(this, MainService.class), mainServiceConnection,
                        BIND_AUTO_CREATE);
            }
        } else if (CHAT_CHANNEL_ID.equals(channel)) {
            if (userChatService == null) {
                // Same pattern as the feed branch: binding happens only when no chat binder is
                // held.
                mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(
                        PlaybackStateCompat.STATE_CONNECTING, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f).build());
                bindService(new Intent(this, UserChatService.class), userChatServiceConnection,
                        BIND_AUTO_CREATE);
            }
        }

    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // The root depends only on the channel at connect time, not on the client.
        if (FEED_CHANNEL_ID.equals(channel)) {
            return new BrowserRoot(FEED_ROOT_ID, null);
        } else if (CHAT_CHANNEL_ID.equals(channel)) {
            return new BrowserRoot(CHAT_ROOT_ID, null);
        } else if (STATIC_CHANNEL_ID.equals(channel)) {
            return new BrowserRoot(STATIC_ROOT_ID, null);
        }
        // A null root rejects the browser connection, which is what happens until a channel has
        // been chosen.
        return null;
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Any other parent id, or a root whose service is not bound, falls through to a single
        // item for the playback service's current record; with none of these, an empty list is
        // sent.
        List<Record> records = null;
        if (FEED_ROOT_ID.equals(parentId) && mainService != null) {
            records = mainService.getAllRecords();
        } else if (CHAT_ROOT_ID.equals(parentId) && userChatService != null) {
            records = userChatService.getRecords();
        } else if (playbackService != null && playbackService.getPlayRecord() != null) {
            records = new ArrayList<>(1);
            records.add(playbackService.getPlayRecord());
        }
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        if (records != null) {
            for (Record record : records) {
                UserRef user = record.getUser();
                // Media ids join the parent id, a colon and the record id, so record 42 under the
                // chat root becomes the chat root id followed by ":42"; the icon uri stays null
                // when the user has no image url.
                mediaItems.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                        .setMediaId(parentId + ":" + record.getId())
                        .setTitle(user.getUsername())
                        .setDescription(UIUtils.getRecordInfo(this, record))
                        .setIconUri(user.getImageUrl() != null ? Uri.parse(user.getImageUrl()) : null)
                        .setMediaUri(Uri.parse(getString(R.string.config_share_url,
                                Uri.encode(record.getToken()))))
                        .build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        }
        result.sendResult(mediaItems);
    }

    private final BaseMessagingService.BroadcastListener<BaseRecordsService.RecordStateMessage> mainBroadcastListener = new BaseMessagingService.BroadcastListener<BaseRecordsService.RecordStateMessage>() {
        @Override
        public boolean onBroadcastMessage(BaseRecordsService.RecordStateMessage message) {
            // While stopping, no notification work is done.
            if (stopping) return false;
            // Only a RECORD_CHANGED event on the feed channel refreshes the notification; other
            // states are acknowledged without action.
            if (message.state == BaseRecordsService.State.RECORD_CHANGED && FEED_CHANNEL_ID.equals(channel)) {
                refreshNotification(mainService.getCurrentRecord(), Constants.SESSION_ID_MAIN_SERVICE);
            }
            return true;
        }
    };

    private final BaseMessagingService.BroadcastListener<PlaybackService.PlaybackMessage> playbackBroadcastListener = new BaseMessagingService.BroadcastListener<PlaybackService.PlaybackMessage>() {
        @Override
        public boolean onBroadcastMessage(PlaybackService.PlaybackMessage message) {
            // Picks the record to show, redraws the notification, then publishes a session state
            // whose actions match the event.
            if (stopping) return false;
            Record record = null;
            int playbackSessionId = 0;
            switch (message.state) {
                case PLAYER_START:
                    // PLAYER_START activates the session and falls through to PLAYBACK_START,
                    // which shows the playback service's own record and session.
                    mediaSession.setActive(true);
                case PLAYBACK_START:
                    if (playbackService != null) {
                        record = playbackService.getPlayRecord();
                        playbackSessionId = playbackService.getPlaybackSessionId();
                        break;
                    }
                    // without a playback service, fall back to the channel's own record
                case PLAYER_STOP:
                // Stop and end events show the selected channel's current record from its own
                // service; the playback service is used only when neither feed nor chat is
                // selected and bound.
                case PLAYBACK_END:
                    if (mainService != null && FEED_CHANNEL_ID.equals(channel)) {
                        record = mainService.getCurrentRecord();
                        playbackSessionId = Constants.SESSION_ID_MAIN_SERVICE;
                    } else if (userChatService != null && CHAT_CHANNEL_ID.equals(channel)) {
                        record = userChatService.getCurrentRecord();
                        playbackSessionId = Constants.SESSION_ID_USER_CHAT;
                    } else if (playbackService != null) {
                        record = playbackService.getPlayRecord();
                        playbackSessionId = playbackService.getPlaybackSessionId();
                    }
                    break;
            }
            // With no record found, both the notification and the session state are left as they
            // were.
            if (record == null) return true;
            refreshNotification(record, playbackSessionId);
            long actions;
            int playbackState;
            // Start events map to playing with pause, PLAYER_STOP to paused with play,
            // PLAYBACK_END to stopped with play, and any other state to none with no actions.
            switch (message.state) {
                case PLAYER_START:
                case PLAYBACK_START:
                    actions = PlaybackStateCompat.ACTION_PAUSE;
                    playbackState = PlaybackStateCompat.STATE_PLAYING;
                    break;
                case PLAYER_STOP:
                    actions = PlaybackStateCompat.ACTION_PLAY;
                    playbackState = PlaybackStateCompat.STATE_PAUSED;
                    break;
                case PLAYBACK_END:
                    actions = PlaybackStateCompat.ACTION_PLAY;
                    playbackState = PlaybackStateCompat.STATE_STOPPED;
                    break;
                default:
                    playbackState = PlaybackStateCompat.STATE_NONE;
                    actions = 0L;
                    break;
            }
            // With feed playback, records on both sides and the UI hidden, PLAYBACK_START ends
            // with PAUSE, SKIP_TO_NEXT, SKIP_TO_PREVIOUS and STOP.
            if (hasNextRecord(playbackSessionId)) {
                actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
            }
            if (hasPreviousRecord(playbackSessionId)) {
                actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
            }
            // Read after refreshNotification, so it carries the UI flag of the latest notification
            // build.
            if (!lastUpdatedUIState) {
                actions |= PlaybackStateCompat.ACTION_STOP;
            }
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(
                    playbackState, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f).setActions(actions)
                    .build());
            // A stop outside continuous playback deactivates the session; during continuous
            // playback it stays active.
            if (message.state == PlaybackService.State.PLAYER_STOP && !message.continuousPlayback) {
                mediaSession.setActive(false);
            }
            return true;
        }
    };

    /**
     * Each command goes to the feed or chat service when its channel is selected and bound, and
     * otherwise to the shared playback service.
     */
    private MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {

        public void onPlay() {
            if (mainService != null && FEED_CHANNEL_ID.equals(channel)) {
                mainService.startPlay();
                refreshNotification(mainService.getCurrentRecord(), Constants.SESSION_ID_MAIN_SERVICE);
            } else if (userChatService != null && CHAT_CHANNEL_ID.equals(channel)) {
                userChatService.startPlay();
                refreshNotification(userChatService.getCurrentRecord(), Constants.SESSION_ID_USER_CHAT);
            } else if (playbackService != null) {
                int playbackSessionId = playbackService.getPlaybackSessionId();
                Record record = playbackService.getPlayRecord();
                // Shared playback resumes only for sessions other than feed and chat, and only
                // when a record is still present.
                if (record != null && playbackSessionId != Constants.SESSION_ID_MAIN_SERVICE && playbackSessionId != Constants.SESSION_ID_USER_CHAT) {
                    playbackService.play(playbackService.getPlaybackSessionId(), record,
                            playbackService.shouldPlayRecordTitle(), true);
                    refreshNotification(record);
                }
            }
        }

        public void onPause() {
            // True when the playback service holds a session that belongs to neither feed nor
            // chat. That player is paused directly, and the feed or chat service is not told to
            // stop, though its record still drives the notification.
            boolean sharedSessionPlayback = false;
            if (playbackService != null) {
                int playbackSessionId = playbackService.getPlaybackSessionId();
                sharedSessionPlayback = playbackSessionId != Constants.SESSION_ID_MAIN_SERVICE && playbackSessionId != Constants.SESSION_ID_USER_CHAT;
                if (sharedSessionPlayback) {
                    playbackService.pause();
                }
            }
            if (mainService != null && FEED_CHANNEL_ID.equals(channel)) {
                if (!sharedSessionPlayback) {
                    mainService.stopPlay();
                }
                // The one-argument overload takes the session id from the playback service, not
                // from the channel constant.
                refreshNotification(mainService.getCurrentRecord());
            } else if (userChatService != null && CHAT_CHANNEL_ID.equals(channel)) {
                if (!sharedSessionPlayback) {
                    userChatService.stopPlay();
                }
                refreshNotification(userChatService.getCurrentRecord());
            } else if (playbackService != null) {
                // When sharedSessionPlayback is true, pause already ran above, so it is not called
                // twice.
                if (!sharedSessionPlayback) {
                    playbackService.pause();
                }
                refreshNotification(playbackService.getPlayRecord());
            }
        }

        public void onStop() {
            // Only the first non-null service in the order playback, main, chat is stopped; since
            // playback is bound from onCreate, the other branches run only while it is not
            // connected.
            if (playbackService != null) {
                playbackService.stop();
            } else if (mainService != null) {
                mainService.stopAnyPlayback();
            } else if (userChatService != null) {
                userChatService.stopAnyPlayback();
            }

            // Removes the foreground notification and clears lastUpdatedRecord, unless stopping
            // was already set.
            refreshNotification(null);

            // While UI is visible, the service keeps running and only the notification goes.
            // Otherwise the feed and chat services are stopped and stopping is set so late
            // broadcasts cannot repost, before the service stops itself.
            if (!UILifecycleTracker.isUIActive()) {
                mediaSession.setActive(false);
                stopService(new Intent(MediaConnectService.this, MainService.class));
                stopService(new Intent(MediaConnectService.this, UserChatService.class));
                stopping = true;
                stopSelf();
            }
        }

        public void onSkipToPrevious() {
            // The skipping state is published first; the feed or chat service then moves, and
            // later playback broadcasts set the final state.
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(
                    PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f).build());
            if (mainService != null && FEED_CHANNEL_ID.equals(channel)) {
                mainService.playPrevious();
                refreshNotification(mainService.getCurrentRecord());
            } else if (userChatService != null && CHAT_CHANNEL_ID.equals(channel)) {
                userChatService.playPrevious();
                refreshNotification(userChatService.getCurrentRecord());
            } else {
                onUnknownSkipState();
            }
        }

        public void onSkipToNext() {
            // Mirrors onSkipToPrevious, moving forward instead.
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(
                    PlaybackStateCompat.STATE_SKIPPING_TO_NEXT, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f).build());
            if (mainService != null && FEED_CHANNEL_ID.equals(channel)) {
                mainService.playNext();
                refreshNotification(mainService.getCurrentRecord());
            } else if (userChatService != null && CHAT_CHANNEL_ID.equals(channel)) {
                userChatService.playNext();
                refreshNotification(userChatService.getCurrentRecord());
            } else {
                onUnknownSkipState();
            }
        }

        // Without a feed or chat target, a skip ends shared playback, removes the notification and
        // resets the session state; with no playback service nothing changes and the caller's
        // skipping state remains.
        private void onUnknownSkipState() {
            if (playbackService != null) {
                if (playbackService.isPlaying()) {
                    playbackService.stop();
                }
                refreshNotification(null);
                mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(
                        PlaybackStateCompat.STATE_NONE, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f).build());
            }
        }
    };

    private void refreshNotification(@Nullable Record record) {
        // The session id defaults to the playback service's current one, or 0 when that service is
        // not connected.
        refreshNotification(record, playbackService != null ? playbackService.getPlaybackSessionId() : 0);
    }

    private void refreshNotification(@Nullable Record record, int playbackSessionId) {
        // Once stopping is set, nothing is drawn or removed.
        if (stopping) return;

        // The notification goes when there is no record or when the selected feed or chat channel
        // has no service; clearing notificationTask also makes a worker still loading an image
        // drop its result.
        if (record == null || (mainService == null && FEED_CHANNEL_ID.equals(channel))
                || (userChatService == null && CHAT_CHANNEL_ID.equals(channel))) {
            stopForeground(true);
            lastUpdatedRecord = null;
            notificationTask = null;
            return;
        }

        // Counts as playing only when the playback service plays this very record, so a different
        // feed record shows a play button even while something else plays.
        boolean playing = playbackService != null
                && playbackService.isPlaying()
                && record.equals(playbackService.getPlayRecord());
        boolean uiActive = UILifecycleTracker.isUIActive();
        // A rebuild happens only when the record, play flag or UI flag changed; a new session id
        // alone, say 0 becoming the feed session for the same paused record, keeps the old
        // notification and snapshot.
        if (!record.equals(lastUpdatedRecord) || lastUpdatedPlayStatus != playing
                || lastUpdatedUIState != uiActive) {
            updateNotification(record, playbackSessionId, playing, uiActive);
        }
    }

    private void updateCurrentNotification(boolean uiActive) {
        // Returns without any change while no notification is showing.
        if (lastUpdatedRecord == null) return;
        updateNotification(lastUpdatedRecord, lastUpdatedPlaybackSessionId, lastUpdatedPlayStatus, uiActive);
        // Unlike the playback listener, this can only report playing or paused, never stopped.
        int playbackState;
        long actions;
        if (lastUpdatedPlayStatus) {
            playbackState = PlaybackStateCompat.STATE_PLAYING;
            actions = PlaybackStateCompat.ACTION_PAUSE;
        } else {
            playbackState = PlaybackStateCompat.STATE_PAUSED;
            actions = PlaybackStateCompat.ACTION_PLAY;
        }
        if (hasNextRecord(lastUpdatedPlaybackSessionId)) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        if (hasPreviousRecord(lastUpdatedPlaybackSessionId)) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        // updateNotification has just stored uiActive, so stop is added exactly when the UI is
        // inactive, matching the stop button the worker adds.
        if (!lastUpdatedUIState) {
            actions |= PlaybackStateCompat.ACTION_STOP;
        }
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(
                playbackState, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f).setActions(actions)
                .build());
    }

    private void updateNotification(@NonNull Record record, int playbackSessionId,
                                    boolean playing, boolean uiActive) {
        // The snapshot is stored before the worker starts so refreshNotification compares against
        // the new state at once.
        lastUpdatedRecord = record;
        lastUpdatedPlaybackSessionId = playbackSessionId;
        lastUpdatedPlayStatus = playing;
        lastUpdatedUIState = uiActive;
        boolean shouldShowPrevButton = hasPreviousRecord(playbackSessionId);
        boolean shouldShowNextButton = hasNextRecord(playbackSessionId);
        // Each call starts a fresh thread and replaces notificationTask, so a burst of updates may
        // load images concurrently while only the last one posts.
        notificationTask = new NotificationUpdateTask(this, record, playing, shouldShowPrevButton,
                shouldShowNextButton, uiActive);
        notificationTask.start();
    }

    // session 0 means none, 1 is feed playback, 3 is chat playback
    private boolean hasPreviousRecord(int playbackSessionId) {
        // A feed or chat session id, or 0, counts as the channel's own queue; any other session
        // id, the static channel or an unbound service gives false.
        if (FEED_CHANNEL_ID.equals(channel) && (playbackSessionId == 0
                || playbackSessionId == Constants.SESSION_ID_MAIN_SERVICE)) {
            return mainService != null && mainService.getPreviousRecordsCount() > 0;
        } else if (CHAT_CHANNEL_ID.equals(channel) && (playbackSessionId == 0
                || playbackSessionId == Constants.SESSION_ID_USER_CHAT)) {
            return userChatService != null && userChatService.getPreviousRecordsCount() > 0;
        }
        return false;
    }

    /**
     * Same channel and session rules as hasPreviousRecord, checked against the next-records count.
     */
    private boolean hasNextRecord(int playbackSessionId) {
        if (FEED_CHANNEL_ID.equals(channel) && (playbackSessionId == 0
            || playbackSessionId == Constants.SESSION_ID_MAIN_SERVICE)) {
            return mainService != null && mainService.getNextRecordsCount() > 0;
        } else if (CHAT_CHANNEL_ID.equals(channel) && (playbackSessionId == 0
                || playbackSessionId == Constants.SESSION_ID_USER_CHAT)) {
            return userChatService != null && userChatService.getNextRecordsCount() > 0;
        }
        return false;
    }

    /**
     * Runs off the calling thread because loadImageSync blocks until the user image is fetched.
     * Record and flags are captured at construction, while channel and mediaSession are read live
     * from the service.
     */
    private static class NotificationUpdateTask extends Thread {

        private final MediaConnectService context;
        private final Record record;
        private final boolean playing;
        private final boolean hasPrevious;
        private final boolean hasNext;
        private final boolean appActive;

        public NotificationUpdateTask(MediaConnectService context, Record record, boolean playing,
                                      boolean hasPrevious, boolean hasNext, boolean appActive) {
            this.context = context;
            this.record = record;
            this.playing = playing;
            this.hasPrevious = hasPrevious;
            this.hasNext = hasNext;
            this.appActive = appActive;
        }

        @Override
        public void run() {
            Bitmap largeIcon = ImageLoader.getInstance().loadImageSync(record.getUser().getImageUrl(),
                    context.imageOptions);
            // The theme attribute is read with a fixed fallback color.
            int color = ControlsViewUtils.getThemedColor(context, R.attr.appHighlightColor,
                    Color.parseColor("#bf30a6"));
            // With no channel selected the feed channel is used, since Android O and later need an
            // existing channel to post.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                    context.channel != null ? context.channel : FEED_CHANNEL_ID)
                    .setColor(color)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(R.drawable.ic_notification);
            // numAction counts only previous, play or pause, and next; with no previous but a
            // next, indices 0 and 1 are play or pause and next.
            int numAction = 0;
            if (hasPrevious) {
                builder.addAction(new NotificationCompat.Action(R.drawable.ic_notification_playback_replay,
                        context.getString(R.string.notification_playback_previous),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)));
                numAction++;
            }
            if (playing) {
                builder.addAction(new NotificationCompat.Action(R.drawable.ic_notification_playback_pause,
                        context.getString(R.string.notification_playback_pause),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                                PlaybackStateCompat.ACTION_PAUSE)));
                numAction++;
            } else {
                builder.addAction(new NotificationCompat.Action(R.drawable.ic_notification_playback_start,
                        context.getString(R.string.notification_playback_start),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                                PlaybackStateCompat.ACTION_PLAY)));
                numAction++;
            }
            if (hasNext) {
                builder.addAction(new NotificationCompat.Action(R.drawable.ic_notification_playback_next,
                        context.getString(R.string.notification_playback_next),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT)));
                numAction++;
            }
            // Compact indices follow the order the actions were added, so all counted buttons show
            // in the collapsed view.
            int[] compactActions = new int[numAction];
            for (int i = 0; i < numAction; ++i) {
                compactActions[i] = i;
            }
            // The stop button is added after compact indices are fixed, so it appears only when
            // expanded, and only while the UI is inactive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !appActive) {
                builder.addAction(new NotificationCompat.Action(R.drawable.ic_menu_close_inverted,
                        context.getString(R.string.notification_playback_stop),
                        MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                                PlaybackStateCompat.ACTION_STOP)));
            }
            // Dismissing the notification or pressing cancel sends ACTION_STOP through the media
            // button receiver to the session callback's onStop.
            builder.setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                            PlaybackStateCompat.ACTION_STOP));
            builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(compactActions)
                        .setMediaSession(context.mediaSession.getSessionToken())
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context,
                                PlaybackStateCompat.ACTION_STOP)))
                    .setContentTitle(record.getUser().getUsername())
                    .setContentText(UIUtils.getRecordInfo(context, record))
                    .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                    .setLargeIcon(largeIcon)
                    .setOnlyAlertOnce(true);
            // A later update, or the notification's removal, came while the image loaded.
            if (context.notificationTask != this) return;
            // Posting as foreground keeps the service running; the shared id replaces any earlier
            // notification.
            context.startForeground(NOTIFICATION_ID, builder.build());

            // Metadata is set only after posting, so a superseded task changes neither. Duration
            // is multiplied by 1000 into the metadata's milliseconds, so 90 becomes 90000.
            context.mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, record.getDuration() * 1000L)
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, record.getUser().getUsername())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, record.getText())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, record.getUser().getImageUrl())
                    .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, UIUtils.getRecordBackground(record))
                    .build());
        }
    }
}

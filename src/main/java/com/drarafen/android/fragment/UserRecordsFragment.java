/*
 * Shows one user's records as a list that is paged by creation time, and plays records through a
 * bound PlaybackService. A feed request starts at requestLoadItemsAtStart or
 * requestNextItemsIfNeeded and goes through requestActionWithInternet with an id and an argument
 * bundle. onInternetAvailable then starts the matching loader, and onLoadFinished sends successful
 * results to onRecordsFeedLoaded or onRecordDeleted. lastRecordTime is the paging cursor, and
 * recordsLastUpdateTime is compared with the Session change time to decide whether the viewer's
 * own list is stale. playbackService stays null until the binding connects, so clicks made before
 * that are kept in pendingPlayRecord.
 */
package com.drarafen.android.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.squareup.otto.Subscribe;
import com.drarafen.android.Constants;
import com.drarafen.android.R;
import com.drarafen.android.Session;
import com.drarafen.android.activity.HashtagsActivity;
import com.drarafen.android.activity.ShareRecordActivity;
import com.drarafen.android.activity.UserChannelActivity;
import com.drarafen.android.adapter.BaseOptionsItemRecyclerAdapter;
import com.drarafen.android.adapter.RecordsItemListener;
import com.drarafen.android.adapter.RecyclerAdapterVisualizerListener;
import com.drarafen.android.adapter.UserRecordsAdapter;
import com.drarafen.android.loader.BaseTask;
import com.drarafen.android.loader.MyChannelRecordsFeedLoader;
import com.drarafen.android.loader.RecordDeleteLoader;
import com.drarafen.android.loader.TaskResultListener;
import com.drarafen.android.model.Record;
import com.drarafen.android.model.RecordsPager;
import com.drarafen.android.service.BaseMessagingService;
import com.drarafen.android.service.PlaybackService;
import com.drarafen.android.util.UIUtils;

public class UserRecordsFragment extends BaseMyChannelFragment<Record> implements RecordsItemListener, TaskResultListener {

    /**
     * The loader ids double as request ids in onInternetAvailable, onCreateLoader, onLoadFinished
     * and the retry handler, so both values must differ.
     */
    private static final int LOADER_RECORDS_FEED = MyChannelRecordsFeedLoader.ID;
    private static final int LOADER_DELETE_RECORD = RecordDeleteLoader.ID;
    private UserRecordsAdapter recordsAdapter;
    /**
     * Holds the Session user-records change time as of the last successful feed load or delete. On
     * the viewer's own channel, a different current value means the list is stale and must be
     * reloaded from the first page.
     */
    private long recordsLastUpdateTime;

    /**
     * Both arguments are read back in onCreate. playRecordToken may be null, in which case no
     * record is played automatically after the first page.
     */
    public static UserRecordsFragment createInstance(long userId, String playRecordToken) {
        Bundle arguments = new Bundle();
        arguments.putLong("userId", userId);
        arguments.putString("playRecordToken", playRecordToken);
        UserRecordsFragment fragment = new UserRecordsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * lastRecordTime is the createdAt of the last loaded item and is used as the fromDate of the
     * next page; 0 means no page has been loaded yet. firstRecordTime is set to the current time
     * when the first page is requested.
     */
    private long userId, sessionUserId, firstRecordTime, lastRecordTime;
    private String playRecordToken;
    /**
     * Set only when a record is clicked before the playback service is connected; it is played
     * once and cleared in onServiceConnected.
     */
    private Record pendingPlayRecord;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The change time is always saved, but the cursors are saved only while the list view
        // exists. The presence of the firstRecordTime key then tells onCreateView whether to
        // restore both cursors.
        outState.putLong("recordsLastUpdateTime", recordsLastUpdateTime);
        if (listView != null) {
            outState.putLong("firstRecordTime", firstRecordTime);
            outState.putLong("lastRecordTime", lastRecordTime);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getLong("userId");
        // Comparing this with userId decides whether the channel is the viewer's own. On their own
        // channel the loader gets a null user id and the staleness check applies.
        sessionUserId = Session.getUser().getId();
        playRecordToken = getArguments().getString("playRecordToken");
        // The binding lasts until onDestroy. playbackService remains null until onServiceConnected
        // runs, so every use of it checks for null.
        getContext().bindService(new Intent(getContext(), PlaybackService.class), playbackServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View res = super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState != null) {
            recordsLastUpdateTime = savedInstanceState.getLong("recordsLastUpdateTime");
            if (savedInstanceState.containsKey("firstRecordTime")) {
                firstRecordTime = savedInstanceState.getLong("firstRecordTime");
                lastRecordTime = savedInstanceState.getLong("lastRecordTime");
            }
        }
        emptyView.setText(R.string.my_channel_records_empty);
        return res;
    }

    @Override
    protected BaseOptionsItemRecyclerAdapter<Record> createAdapter(@NonNull LayoutInflater inflater) {
        // Keeps a typed reference because setCurrentItem, removeItem and getItem are called on
        // UserRecordsAdapter elsewhere.
        return recordsAdapter = new UserRecordsAdapter(inflater, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so retry events reach this fragment
        // only while its view exists.
        EventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused only when it was started by this screen's session id. Playback
        // started elsewhere keeps running after the listeners are detached.
        if (playbackService != null) {
            playbackService.unregisterBroadcastListener(playbackBroadcastListener);
            playbackService.removeVisualizerListener(visualizerListener);
            if (playbackService.isPlaying() && playbackService.getPlaybackSessionId() == Constants.SESSION_ID_USER_RECORDS)
                playbackService.pause();
        }
        visualizerListener.setRecyclerView(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        visualizerListener.setRecyclerView(listView);
        if (playbackService != null) {
            playbackService.registerBroadcastListener(playbackBroadcastListener);
            // Highlights the playing record on return; 0 highlights no item.
            recordsAdapter.setCurrentItem(playbackService.isPlaying() ? playbackService.getPlayRecord().getId() : 0);
            playbackService.addVisualizerListener(visualizerListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unbinding is ignored, including the one thrown when the service was
        // never bound.
        try {
            getContext().unbindService(playbackServiceConnection);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onInternetAvailable(int requestId, Bundle args) {
        if (requestId == LOADER_DELETE_RECORD && !args.getBoolean("removed")) {
            // The record is removed from the list at its stored position once, as soon as the
            // delete is first requested (a retry leaves the list alone), before the delete loader
            // finishes. If it is the record being played, playback stops.
            args.putBoolean("removed", true);
            Record record = recordsAdapter.removeItem(RecordDeleteLoader.getRecordPosition(args));
            emptyView.setVisibility(recordsAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            if (playbackService != null && record.equals(playbackService.getPlayRecord())) {
                playbackService.stop();
            }
        }
        // For a feed request on a non-empty list, the small subloader is shown only when the list
        // is current or belongs to another user. An empty list, a stale own list, or a delete
        // request shows the full preloader instead.
        if (requestId == LOADER_RECORDS_FEED
                && recordsAdapter.getItemCount() > 0
                && (userId != sessionUserId || recordsLastUpdateTime == Session.getUserRecordsChangeTime()))
            subloaderView.setVisibility(View.VISIBLE);
        else
            showPreloader();
        // A delete gets a new loader with its own arguments even while an earlier one still runs.
        if (requestId == LOADER_DELETE_RECORD)
            getLoaderManager().restartLoader(requestId, args, this);
        else
            getLoaderManager().initLoader(requestId, args, this);
    }

    @Override
    protected void onInternetRequestCancel(int requestId, Bundle args) {

    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle options) {
        // An id other than the two loader ids throws IllegalArgumentException.
        switch (id) {
            case LOADER_RECORDS_FEED:
                return new MyChannelRecordsFeedLoader(getContext(), options);
            case LOADER_DELETE_RECORD:
                return new RecordDeleteLoader(getContext(), options);
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void onLoadFinished(@NonNull Loader<TaskLoaderResult> loader, TaskLoaderResult result) {
        if (!isFragmentValid()) return;
        hidePreloader();
        subloaderView.setVisibility(View.GONE);
        // The finished loader is destroyed so that the next initLoader with this id builds a new
        // loader from new arguments, rather than handing back the cached result.
        getLoaderManager().destroyLoader(loader.getId());
        if (result.isSuccess()) {
            switch (loader.getId()) {
                case LOADER_RECORDS_FEED:
                    onRecordsFeedLoaded((RecordsPager) result.getData());
                    break;
                case LOADER_DELETE_RECORD:
                    onRecordDeleted();
                    break;
            }

        } else
            processLoaderError(loader, result);
    }

    @Override
    public void onItemShareClick(RecyclerView.Adapter controller, Record record, int position) {
        Intent intent = new Intent(getContext(), ShareRecordActivity.class);
        intent.putExtra("Record", record);
        startActivity(intent);
    }

    @Override
    public void onItemAddHashtagClick(RecyclerView.Adapter controller, Record record, int position) {
        Intent intent = new Intent(getContext(), HashtagsActivity.class);
        intent.putExtra("RecordId", record.getId());
        startActivity(intent);
    }

    @Override
    public void onItemExtLinkClick(RecyclerView.Adapter controller, Record record, int position) {
        UIUtils.openExternalLink(this, record);
    }

    @Override
    public void onItemRemoveClick(RecyclerView.Adapter controller, Record record, int position) {
        // The position captured here is stored in the arguments and later used by
        // onInternetAvailable to remove that adapter item.
        requestActionWithInternet(LOADER_DELETE_RECORD, RecordDeleteLoader.createArguments(record, position));
    }

    @Override
    public void onItemOwnerClick(RecyclerView.Adapter controller, Record record, int position) {
        Intent intent = new Intent(getContext(), UserChannelActivity.class);
        // Opens the channel of the user in the record's redrop info.
        intent.putExtra("UserId", record.getRedropInfo().getUserId());
        startActivity(intent);
    }

    @Override
    public void onItemClick(RecyclerView.Adapter controller, Record record, int position) {
        // Tapping the record that is playing pauses it and clears the highlight. Any other record
        // is played, and it is highlighted only if play returns true. For example, tapping record
        // 7 while 7 plays pauses it and sets the current item to 0.
        UserRecordsAdapter adapter = (UserRecordsAdapter) controller;
        if (playbackService != null) {
            Record currentItem = playbackService.getPlayRecord();
            if (playbackService.isPlaying() && currentItem != null && currentItem.getId() == record.getId()) {
                playbackService.pause();
                adapter.setCurrentItem(0);
            } else if (playbackService.play(Constants.SESSION_ID_USER_RECORDS, record, false, true))
                adapter.setCurrentItem(record.getId());
            else
                adapter.setCurrentItem(0);

        } else pendingPlayRecord = record;
    }

    @Subscribe
    public void onDialogRetryClick(DialogRetryEvent event) {
        // match filters out events meant for other screens. Both ids replay onInternetAvailable
        // with the original bundle, so a delete retry sees removed already set and leaves the list
        // untouched.
        if (event.match(this))
            switch (event.getId()) {
                case LOADER_RECORDS_FEED:
                case LOADER_DELETE_RECORD:
                    onInternetAvailable(event.getId(), event.getArguments());
                    break;
            }
    }

    private void onRecordDeleted() {
        // Bringing the stored time up to the Session value means the comparisons in
        // onInternetAvailable and requestLoadItemsAtStart treat the list as current after this
        // delete.
        recordsLastUpdateTime = Session.getUserRecordsChangeTime();
    }

    private void onRecordsFeedLoaded(RecordsPager recordsPager) {
        recordsLastUpdateTime = Session.getUserRecordsChangeTime();
        // Evaluated before items are added, so it is true only for the first page loaded into an
        // empty list while a token is set.
        boolean seekPlayRecord = playRecordToken != null && recordsAdapter.getItemCount() == 0;
        if (recordsPager.getItems().length > 0) {
            // A zero cursor means a fresh or restarted load, so the items replace the list; later
            // pages are appended.
            if (lastRecordTime == 0)
                recordsAdapter.setItems(recordsPager.getItems());
            else
                recordsAdapter.addItems(recordsPager.getItems());
            // An empty page leaves the cursor unchanged. Otherwise, for example, a last item
            // created at 1500 makes 1500 the next fromDate.
            lastRecordTime = recordsPager.getItems()[recordsPager.getItems().length - 1].getCreatedAt();
        }
        emptyView.setVisibility(recordsAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        // On the first page, start playing the record requested by token
        if (seekPlayRecord)
            for (int i = 0; i < recordsAdapter.getItemCount(); ++i) {
                Record record = recordsAdapter.getItem(i);
                if (this.playRecordToken.equals(record.getToken())) {
                    onItemClick(recordsAdapter, record, i);
                    return;
                }
            }
    }

    @Override
    protected void requestLoadItemsAtStart() {
        // On a stale own channel the cursor is reset and the feed loader destroyed. Without that,
        // a started loader would block requestNextItemsIfNeeded and new items would be appended
        // instead of replacing the list.
        if (userId != sessionUserId || recordsLastUpdateTime == Session.getUserRecordsChangeTime())
            super.requestLoadItemsAtStart();
        else {
            lastRecordTime = 0;
            getLoaderManager().destroyLoader(LOADER_RECORDS_FEED);
            requestNextItemsIfNeeded();
        }
    }

    @Override
    protected void requestNextItemsIfNeeded() {
        // Only one feed request runs at a time. A loader that is still started makes this call do
        // nothing.
        Loader loader = getLoaderManager().getLoader(LOADER_RECORDS_FEED);
        if (loader == null || !loader.isStarted()) {
            long fromDate;
            String playRecordToken;
            // The first page starts from now and carries the play token; later pages start from
            // lastRecordTime without a token.
            if (this.lastRecordTime == 0) {
                fromDate = System.currentTimeMillis();
                firstRecordTime = fromDate;
                playRecordToken = this.playRecordToken;
            } else {
                fromDate = this.lastRecordTime;
                playRecordToken = null;
            }
            requestActionWithInternet(LOADER_RECORDS_FEED,
                    MyChannelRecordsFeedLoader.createArguments(userId == sessionUserId ? null : userId, playRecordToken, fromDate, null, REQUEST_ITEMS_COUNT));
        }
    }

    private final ServiceConnection playbackServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playbackService = (PlaybackService.PlaybackBinder) service;
            playbackService.registerBroadcastListener(playbackBroadcastListener);
            // A record asked to play before the service was bound (the shared one) plays now.
            if (pendingPlayRecord != null) onItemClick(recordsAdapter, pendingPlayRecord, 0);
            pendingPlayRecord = null;
            // The highlight and visualizer are attached now only when already resumed; otherwise
            // onResume does it.
            if (isResumed()) {
                recordsAdapter.setCurrentItem(playbackService.isPlaying() ? playbackService.getPlayRecord().getId() : 0);
                playbackService.addVisualizerListener(visualizerListener);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference sends later clicks to pendingPlayRecord until the service
            // reconnects.
            if (playbackService != null) {
                playbackService.unregisterBroadcastListener(playbackBroadcastListener);
                playbackService = null;
            }
        }
    };
    private PlaybackService.PlaybackBinder playbackService;
    private final BaseMessagingService.BroadcastListener<PlaybackService.PlaybackMessage> playbackBroadcastListener = new BaseMessagingService.BroadcastListener<PlaybackService.PlaybackMessage>() {
        @Override
        public boolean onBroadcastMessage(PlaybackService.PlaybackMessage message) {
            // Returns false without touching the adapter when there is no list view.
            if (listView == null) return false;
            long currentPlayRecordId = 0;
            // Only PLAYER_START and PLAYBACK_START highlight message.recordId; every other state
            // clears the highlight to 0.
            switch (message.state) {
                case PLAYER_START:
                case PLAYBACK_START:
                    currentPlayRecordId = message.recordId;
                    break;
            }
            recordsAdapter.setCurrentItem(currentPlayRecordId);
            return true;
        }
    };
    /**
     * Attached to the list view from onResume to onPause, and added to the service only while both
     * are active.
     */
    private final RecyclerAdapterVisualizerListener visualizerListener = new RecyclerAdapterVisualizerListener();


    @Override
    public void onTaskFinished(BaseTask  task,TaskLoaderResult result) {

    }
}

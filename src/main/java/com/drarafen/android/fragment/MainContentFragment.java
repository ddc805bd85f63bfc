/*
 * Shows a feed of audio records as ViewPager pages and keeps them in step with two bound services.
 * MainService holds the feed, its filter, the current record and play control. PlaybackService is
 * the player that supplies progress and visualizer data. Their broadcasts reach the pager through
 * MainContentAdapter. Item buttons send network actions through requestActionWithInternet, then
 * onInternetAvailable starts a task, and onTaskFinished applies the result. Both binders can be
 * null at any time, so nearly every path checks them. The services are bound in onCreate and
 * unbound in onDestroy. Listeners are added on connect or resume and removed on pause.
 */
package com.drarafen.android.fragment;

import android.Manifest;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.Unbinder;

import com.pelderix.android.support.event.DialogCloseEvent;
import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.fragment.AlertDialogFragment;
import com.pelderix.android.support.fragment.RetryDialogFragment;
import com.pelderix.android.support.task.AlertDialogTask;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.pelderix.android.util.Logger;
import com.squareup.otto.Subscribe;
import com.drarafen.android.App;
import com.drarafen.android.Constants;
import com.drarafen.android.R;
import com.drarafen.android.Session;
import com.drarafen.android.activity.MainActivity;
import com.drarafen.android.activity.ShareRecordActivity;
import com.drarafen.android.activity.UserChannelActivity;
import com.drarafen.android.activity.UserChatActivity;
import com.drarafen.android.adapter.MainContentAdapter;
import com.drarafen.android.adapter.MainContentAdapter.ItemViewHolder;
import com.drarafen.android.audio.VisualizerProcessor;
import com.drarafen.android.loader.AddFanUserTask;
import com.drarafen.android.loader.BaseTask;
import com.drarafen.android.loader.FollowUserTask;
import com.drarafen.android.loader.MainLikeRecordTask;
import com.drarafen.android.loader.MainMuteUserTask;
import com.drarafen.android.loader.MainReportAbuseTask;
import com.drarafen.android.loader.MainUnlikeRecordTask;
import com.drarafen.android.loader.RemoveFanUserTask;
import com.drarafen.android.loader.TaskResultListener;
import com.drarafen.android.loader.UnfollowUserTask;
import com.drarafen.android.loader.UploadRecordTask;
import com.drarafen.android.loader.UserLoadTask;
import com.drarafen.android.model.AudioEffectType;
import com.drarafen.android.model.FeedFilterType;
import com.drarafen.android.model.NoticeInfo;
import com.drarafen.android.model.Record;
import com.drarafen.android.service.BaseMessagingService;
import com.drarafen.android.service.BaseRecordsService;
import com.drarafen.android.service.MainService;
import com.drarafen.android.service.PlaybackService;
import com.drarafen.android.service.UserChatService;
import com.drarafen.android.util.ModelUtils;
import com.drarafen.android.util.UIUtils;
import com.drarafen.android.view.AudioVisualizerView;

import java.io.File;

import pub.devrel.easypermissions.EasyPermissions;

public class MainContentFragment extends BaseLoaderFragment implements TaskResultListener {
    /**
     * Handler message code for the repeating progress refresh. It is removed in onPause, in
     * onDestroyView and before each player state change, and onRecordPlaybackProgressUpdate
     * removes it before sending it again, so at most one refresh is pending.
     */
    private static final int ID_MESSAGE_PLAYER_PROGRESS_UPDATE = 100;

    /**
     * Holds the ButterKnife bindings of the view fields below; onDestroyView releases them.
     */
    public Unbinder unbinder;

    @BindView(R.id.main_content_empty)
    public View emptyView;

    @BindView(R.id.main_content_preloader)
    public View preloaderView;

    @BindView(R.id.main_content_pager)
    public ViewPager viewPager;

    /**
     * Feed service binder. It is null until onServiceConnected and again after a disconnect.
     */
    private MainService.MainBinder mainService;
    /**
     * Player binder, with the same null rules as mainService.
     */
    private PlaybackService.PlaybackBinder playbackService;

    /**
     * Id of the record whose page was last selected. It starts at 0 and lets onPageSelected ignore
     * a repeated selection of the same record.
     */
    private long currentPageRecordId;
    /**
     * Id of the record now drawn into visualizerView. Setting it to 0 forces the next capture to
     * look up the page holder again.
     */
    private long visualizerRecordId;

    private MainContentAdapter contentAdapter;
    private AudioVisualizerView visualizerView;

    /**
     * Cleared by the first play tap, which stops UserChatService. It is not saved, so a new
     * fragment instance stops that service again on its first tap.
     */
    private boolean stopOtherPlaybackServices = true;
    /**
     * When false, the next activation does not start playback. onNavigateNewActivity clears it,
     * and onSaveInstanceState saves it.
     */
    private boolean startPlaybackOnResume = true;
    /**
     * Set by stopPlayback so that the next activation calls resumePlay instead of startPlay. Both
     * flags return to their defaults after each activation.
     */
    private boolean pausedPlayback = false;

    /**
     * True only when the fragment is created without saved state. The first connection that finds
     * MainService able to play resets the filter once and clears this flag.
     */
    private boolean resetToDefaultFeed = false;

    /**
     * Fullscreen mode for the adapter that onCreateView builds; refreshLayout can set it before
     * any view exists.
     */
    private boolean fullscreen;

    private final ServiceConnection mainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mainService = (MainService.MainBinder) service;

            // One-time reset to the default feed, done only once the service reports it can start
            // playing.
            if (resetToDefaultFeed && mainService.canStartPlay()) {
                resetToDefaultFeed = false;
                mainService.resetFilter();
            }

            // Registered even if the fragment is not resumed. onPause removes this listener and
            // onResume adds it back.
            mainService.registerBroadcastListener(mainBroadcastListener);
            // The adapter is missing until onCreateView runs, and onCreateView then passes the
            // binder itself.
            if (contentAdapter != null) {
                contentAdapter.setMainService(mainService);
            }
            // Only while resumed: before that the views may not exist, and onResume does this itself.
            if (isResumed()) {
                onActivateOrConnectServiceState();
            }

            // Makes the activity's filter selector show the filter the service actually uses.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).onFeedFilterSelected(mainService.getFilterType());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the binder makes every later null check treat the feed service as gone.
            if (mainService != null) {
                mainService.unregisterBroadcastListener(mainBroadcastListener);
                mainService = null;
            }
            if (contentAdapter != null) {
                contentAdapter.setMainService(null);
            }
        }
    };

    private final ServiceConnection playbackServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playbackService = (PlaybackService.PlaybackBinder) service;

            // Same one-time reset as in the main connection. It needs the main binder too, so it
            // covers the case where MainService connected first but could not play yet.
            if (resetToDefaultFeed && mainService != null && mainService.canStartPlay()) {
                resetToDefaultFeed = false;
                mainService.resetFilter();
            }

            playbackService.registerBroadcastListener(playbackBroadcastListener);
            // Visualizer data is wanted only while resumed; onResume adds this listener and
            // onPause removes it.
            if (isResumed()) {
                playbackService.addVisualizerListener(visualizerListener);
            }
            if (contentAdapter != null) {
                contentAdapter.setPlaybackService(playbackService);
            }
            // If a record is already playing at bind time, the progress loop starts at once so its
            // bar shows the current position.
            if (playbackService.isPlaying()) {
                onRecordPlaybackProgressUpdate();
            }
            if (!playbackService.isSpeechEngineAvailable() && isResumed()) {
                // Posted to the handler so the dialog shows after this callback returns. onResume
                // shows the same warning on each resume.
                handler.post(AlertDialogTask.newInstance(MainContentFragment.this,
                        new AlertDialogFragment.Builder().setMessage(getString(R.string.speech_engine_unavailable))));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (playbackService != null) {
                playbackService.unregisterBroadcastListener(playbackBroadcastListener);
                playbackService = null;
            }
            if (contentAdapter != null) {
                contentAdapter.setPlaybackService(null);
            }
        }
    };

    /**
     * Turns feed state messages into view updates. It returns false once the adapter or the binder
     * is gone.
     */
    private final BaseMessagingService.BroadcastListener<BaseRecordsService.RecordStateMessage> mainBroadcastListener = new BaseMessagingService.BroadcastListener<BaseRecordsService.RecordStateMessage>() {
        @Override
        public boolean onBroadcastMessage(BaseRecordsService.RecordStateMessage message) {
            if (contentAdapter == null || mainService == null) {
                return false;
            }
            switch (message.state) {
                case LOADING:
                    // While the feed is not ready, LOADING syncs the activity's filter and shows
                    // its refreshing state. It returns early, so the preloader is left as it is.
                    if (!mainService.isReady()) {
                        MainActivity activity = (MainActivity) getActivity();
                        if (activity != null) {
                            activity.onFeedFilterSelected(mainService.getFilterType());
                            activity.setRecordsRefreshing(true);
                        }
                    }
                    return true;
                // RECORD_CHANGED touches no views and does not hide the preloader.
                case RECORD_CHANGED:
                    return true;
                case READY:
                    // READY refreshes the pages, then scrolls to the service's current record.
                    contentAdapter.onItemsUpdate();
                    syncPagerState();
                    break;
                case CRITICAL_ERROR:
                    // After posting the dialog, CRITICAL_ERROR falls through into default and
                    // refreshes the pages like any other state.
                    handler.post(AlertDialogTask.newInstance(MainContentFragment.this,
                            new AlertDialogFragment.Builder().setMessage(message.taskMessage)));
                default:
                    contentAdapter.onItemsUpdate();
                    break;
            }
            // Every state that reaches here hides the preloader and ends the activity's refreshing
            // state.
            preloaderView.setVisibility(View.GONE);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ((MainActivity) activity).setRecordsRefreshing(false);
            }
            return true;
        }
    };

    /**
     * Routes player messages to the page handlers. PLAYBACK_END and PLAYER_STOP are both treated
     * as completion, and other states are ignored.
     */
    private final BaseMessagingService.BroadcastListener<PlaybackService.PlaybackMessage> playbackBroadcastListener = new BaseMessagingService.BroadcastListener<PlaybackService.PlaybackMessage>() {
        @Override
        public boolean onBroadcastMessage(PlaybackService.PlaybackMessage message) {
            if (viewPager == null || playbackService == null) {
                return false;
            }
            switch (message.state) {
                case PLAYBACK_START:
                    onRecordPlaybackStart(message.recordId);
                    break;
                case PLAYBACK_END:
                case PLAYER_STOP:
                    onRecordPlaybackComplete(message.recordId);
                    break;
                case PLAYER_START:
                    onRecordPlayerStart(message.recordId);
                    break;
            }
            return true;
        }
    };

    private final VisualizerProcessor.VisualizerListener visualizerListener = new VisualizerProcessor.VisualizerListener() {
        @Override
        public boolean onVisualizerDataCapture(long recordId, @NonNull byte[] data) {
            if (viewPager == null) {
                return false;
            }
            // A capture for another record drops the old drawing and looks up that record's page.
            // If the page is not built, visualizerView stays null and the id is not stored, so the
            // next capture tries again.
            if (visualizerRecordId != recordId) {
                // Clear previous visualization.
                if (visualizerView != null) {
                    visualizerView.clearData();
                    visualizerView = null;
                }
                ItemViewHolder holder = contentAdapter.findItemViewHolder(viewPager, recordId);
                if (holder != null) {
                    visualizerRecordId = recordId;
                    visualizerView = holder.visualizerView;
                }
            }
            if (visualizerView != null) {
                visualizerView.setData(data);
            }
            return true;
        }
    };

    /**
     * Only the two resume flags are saved; the binders, the ids and the feed come back from the
     * services.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("startPlaybackOnResume", startPlaybackOnResume);
        outState.putBoolean("pausedPlayback", pausedPlayback);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh creation means no saved state, which asks for the default feed.
        resetToDefaultFeed = savedInstanceState == null;

        // Binding here rather than in onCreateView keeps both services across view recreation.
        // BIND_AUTO_CREATE creates them if needed.
        getContext().bindService(new Intent(getContext(), PlaybackService.class), playbackServiceConnection, Service.BIND_AUTO_CREATE);
        getContext().bindService(new Intent(getContext(), MainService.class), mainServiceConnection, Service.BIND_AUTO_CREATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_content, container, false);

        unbinder = ButterKnife.bind(this, view);

        // Restores the flags written by onSaveInstanceState before anything reads them.
        if (savedInstanceState != null) {
            startPlaybackOnResume = savedInstanceState.getBoolean("startPlaybackOnResume");
            pausedPlayback = savedInstanceState.getBoolean("pausedPlayback");
        }

        // Uses the stored fullscreen value, which refreshLayout may have set before this view
        // existed.
        contentAdapter = new MainContentAdapter(this, inflater, fullscreen);
        viewPager.setAdapter(contentAdapter);

        // The binders may still be null here; the service connections pass them to the adapter
        // later.
        contentAdapter.setMainService(mainService);
        contentAdapter.setPlaybackService(playbackService);
        contentAdapter.setEmptyView(emptyView);

        // Any change to the data can rebuild pages, so the cached visualizer view and its record
        // id are dropped.
        contentAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                visualizerRecordId = 0;
                visualizerView = null;
            }

            @Override
            public void onInvalidated() {
                visualizerRecordId = 0;
                visualizerView = null;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Record record = contentAdapter.getItem(position);
                // Example: if record 42 is already currentPageRecordId, selecting its page again
                // does nothing.
                if (currentPageRecordId == record.getId()) {
                    // Page of this record is already selected.
                    return;
                }
                currentPageRecordId = record.getId();
                boolean playing = false;
                // With the feed service bound, the new record becomes its current one and its
                // playing state is used. Without it, the page counts as playing only if the player
                // is playing exactly this record.
                if (mainService != null) {
                    mainService.moveToRecord(record.getId());
                    playing = mainService.isPlaying();
                } else if (playbackService != null && playbackService.isPlaying() && record.equals(playbackService.getPlayRecord())) {
                    playing = true;
                }
                // The holder is null when the page is not instantiated, and then there is nothing
                // to prepare.
                ItemViewHolder holder = contentAdapter.findItemViewHolder(viewPager, record);
                if (holder != null) {
                    contentAdapter.onPreparePlayback(holder, playing);
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Dialog retry and close events are subscribed only for a logged-in session.
        if (!Session.isLogged()) {
            return;
        }

        EventBus.register(this);
    }

    public void onPermissionsChanged() {
        // Rebuilds all pages after a permission result; does nothing when no view exists.
        if (contentAdapter != null) {
            contentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, TaskLoaderResult data) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.unregister(this);
        // Stops the progress loop, which would otherwise use the adapter cleared below.
        handler.removeMessages(ID_MESSAGE_PLAYER_PROGRESS_UPDATE);

        // Dropping the adapter makes callbacks that arrive after the view is gone stop at their
        // null checks.
        contentAdapter = null;
        visualizerRecordId = 0;
        visualizerView = null;

        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // unbindService throws IllegalArgumentException for a connection that is not bound;
            // each service is unbound in its own try block so one failure does not skip the other.
            getContext().unbindService(mainServiceConnection);
        } catch (Exception e) {
            // Ignore.
        }

        try {
            getContext().unbindService(playbackServiceConnection);
        } catch (Exception e) {
            // Ignore.
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // While paused, no broadcasts or visualizer data reach the views, but both services stay
        // bound.
        if (mainService != null) {
            mainService.unregisterBroadcastListener(mainBroadcastListener);
        }

        if (playbackService != null) {
            playbackService.unregisterBroadcastListener(playbackBroadcastListener);
            playbackService.removeVisualizerListener(visualizerListener);
        }

        handler.removeMessages(ID_MESSAGE_PLAYER_PROGRESS_UPDATE);

        // The service is told the UI is closing only when the activity is finishing or detached; a
        // plain pause leaves it active.
        if (mainService != null && (getActivity() == null || getActivity().isFinishing())) {
            mainService.onUIClose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mainService != null) {
            mainService.registerBroadcastListener(mainBroadcastListener);
        }

        // Assumes the adapter exists, since onResume follows onCreateView.
        contentAdapter.onItemsUpdate();
        onActivateOrConnectServiceState();

        // Reloads the signed-in user on every resume, subject to internet availability.
        requestActionWithInternet(UserLoadTask.ID, UserLoadTask.createArguments(Session.getUserId()));

        if (playbackService != null) {
            playbackService.registerBroadcastListener(playbackBroadcastListener);
            playbackService.addVisualizerListener(visualizerListener);
            if (!playbackService.isSpeechEngineAvailable()){
                handler.post(AlertDialogTask.newInstance(MainContentFragment.this,
                        new AlertDialogFragment.Builder().setMessage(getString(R.string.speech_engine_unavailable))));
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case ID_MESSAGE_PLAYER_PROGRESS_UPDATE:
                onRecordPlaybackProgressUpdate();
                return true;
        }
        return super.handleMessage(msg);
    }

    /**
     * Runs once an action may go online; onDialogRetry also calls it. Most ids just start their
     * task, while a few change local state first so the UI reacts before the server replies.
     */
    @Override
    protected void onInternetAvailable(int taskId, Bundle arguments) {
        switch (taskId) {
            case UserLoadTask.ID:
                new UserLoadTask(this, arguments).execute();
                break;
            case Constants.ID_REQUEST_START_RECORDS:
                // A start-records request only tells the feed service that loading may go ahead.
                if (mainService != null) {
                    mainService.onLoadReady();
                }
                break;
            case MainReportAbuseTask.ID:
                // The reported record leaves the feed and the pages at once, before the report is
                // sent.
                mainService.removeCurrent();
                if (contentAdapter != null) {
                    contentAdapter.onItemsUpdate();
                }
                new MainReportAbuseTask(this, arguments).execute();
                break;
            case MainMuteUserTask.ID:
                new MainMuteUserTask(this, arguments).execute();
                break;
            case FollowUserTask.ID:
                new FollowUserTask(this, arguments).execute();
                break;
            case UnfollowUserTask.ID:
                new UnfollowUserTask(this, arguments).execute();
                break;
            case AddFanUserTask.ID:
                new AddFanUserTask(this, arguments).execute();
                break;
            case RemoveFanUserTask.ID:
                new RemoveFanUserTask(this, arguments).execute();
                break;
            case UploadRecordTask.ID:
                new UploadRecordTask(this, arguments).execute();
                break;
            case MainLikeRecordTask.ID:
                // The like is shown before the request returns; onTaskFinished later keeps or
                // reverts it.
                onLikeRecordChange(MainLikeRecordTask.getRecordId(arguments), true);
                new MainLikeRecordTask(this, arguments).execute();
                break;
            case MainUnlikeRecordTask.ID:
                onLikeRecordChange(MainUnlikeRecordTask.getRecordId(arguments), false);
                new MainUnlikeRecordTask(this, arguments).execute();
                break;
        }
        // After any action, the user info on the built pages is redrawn.
        updateUserInfoViews();
    }

    @Override
    protected void onInternetRequestCancel(int taskId, Bundle arguments) {
        // When the start-records request is cancelled, the preloader stays visible only if the
        // service is bound and not ready.
        if (taskId == Constants.ID_REQUEST_START_RECORDS) {
            preloaderView.setVisibility(mainService == null || mainService.isReady() ? View.GONE : View.VISIBLE);
        }
    }

    @Subscribe
    public void onDialogRetry(DialogRetryEvent event) {
        // A retry from a dialog of this fragment runs the action again with its id and arguments.
        if (event.match(this)) {
            onInternetAvailable(event.getId(), event.getArguments());
        }
    }

    @Subscribe
    public void onDialogClose(DialogCloseEvent event) {
        // Closing the start-records dialog sets the preloader the same way as a cancel does.
        if (event.match(this, Constants.ID_REQUEST_START_RECORDS)) {
            preloaderView.setVisibility(mainService == null || mainService.isReady() ? View.GONE : View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        // Work runs through tasks that report to onTaskFinished; any loader id throws.
        throw new IllegalArgumentException();
    }

    @Override
    public void onTaskFinished(BaseTask task, TaskLoaderResult data) {
        if (!isFragmentValid()) {
            return;
        }
        switch (task.getId()) {
            case MainLikeRecordTask.ID:
                // Like result: success keeps liked true and failure sets it back to false.
                onLikeRecordChange(MainLikeRecordTask.getRecordId(task.getArguments()), data.isSuccess());
                break;
            case MainUnlikeRecordTask.ID:
                // Unlike result: success keeps liked false and failure restores true.
                onLikeRecordChange(MainUnlikeRecordTask.getRecordId(task.getArguments()), !data.isSuccess());
                break;
            case FollowUserTask.ID:
            case UnfollowUserTask.ID:
            case AddFanUserTask.ID:
            case RemoveFanUserTask.ID:
                updateUserInfoViews();
                break;
            case UserLoadTask.ID:
                // User load returns here, before the error handling below, so its errors never
                // reach processLoaderError.
                return;
            case UploadRecordTask.ID:
                if (data.isSuccess()) {
                    onUploadRecordCompleted((Record) data.getData());
                }
                break;
            case MainReportAbuseTask.ID:
                if (data.isSuccess()) {
                    onReportAbuseCompleted((NoticeInfo) data.getData(),
                            ((MainReportAbuseTask) task).getUsername());
                }
                break;
        }
        // Errors from every other task go to the shared error handling with the task's id and
        // arguments.
        if (data.isError()) {
            processLoaderError(task.getId(), task.getArguments(), data);
        }
    }

    public void refreshLayout(boolean fullscreen) {
        // A pager that exists is laid out again now. The value is always stored so that a pager
        // created later starts in the same mode.
        if (viewPager != null) {
            viewPager.requestLayout();
            contentAdapter.onFullscreenLayoutChanged(viewPager, fullscreen);
        }
        this.fullscreen = fullscreen;
    }

    public void onNavigateNewActivity() {
        // Leaving for another screen suppresses auto-start on return. If stopPlayback already
        // marked playback as paused, the flag is kept so the return resumes the record.
        if (!pausedPlayback) {
            startPlaybackOnResume = false;
        }
    }

    public void stopPlayback() {
        // Does nothing unless the feed service is bound and playing.
        if (mainService != null && mainService.isPlaying()) {
            // Mark as paused so playback is resumed later.
            pausedPlayback = true;
            mainService.stopAnyPlayback();
        }
    }

    public void uploadRecord(File recordFile, AudioEffectType type, String description,
                             long durationMillis, boolean isPublic) {
        // Duration is rounded to whole seconds: 1499 ms gives 1.499f and becomes 1, while 1500 ms
        // gives 1.5f and becomes 2. The last known location is read when the request is made.
        requestActionWithInternet(UploadRecordTask.ID,
                UploadRecordTask.createArguments(recordFile, type, description,
                        Math.round(durationMillis / 1000f), App.getLastLocation(), isPublic));
    }

    public void onUserRecordClick(ItemViewHolder holder) {
        Intent intent = new Intent(getActivity(), UserChannelActivity.class);
        intent.putExtra("User", holder.record.getUser());
        startActivity(intent);
    }

    public void onFollowClick(ItemViewHolder holder) {
        // Toggles on the current follow state: a followed user is unfollowed, otherwise followed.
        if (ModelUtils.isFollowedByMe(holder.record.getUser())) {
            requestActionWithInternet(UnfollowUserTask.ID,
                    UnfollowUserTask.createArguments(holder.record.getUser().getId()));
        } else {
            requestActionWithInternet(FollowUserTask.ID,
                    FollowUserTask.createArguments(holder.record.getUser().getId()));
        }
    }

    public void onFanClick(ItemViewHolder holder) {
        // Same toggle on the fan state.
        if (ModelUtils.isFannedByMe(holder.record.getUser())) {
            requestActionWithInternet(RemoveFanUserTask.ID,
                    RemoveFanUserTask.createArguments(holder.record.getUser().getId()));
        } else {
            requestActionWithInternet(AddFanUserTask.ID,
                    AddFanUserTask.createArguments(holder.record.getUser().getId()));
        }
    }

    public void onLikeClick(ItemViewHolder holder) {
        App.trackAnalyticsEvent("Recording", "Like");
        // Same toggle on the record's liked state; the task ids decide how onTaskFinished applies
        // the result.
        if (holder.record.isLikedByMe()) {
            requestActionWithInternet(MainUnlikeRecordTask.ID,
                    MainUnlikeRecordTask.createArguments(holder.record.getId()));
        } else {
            requestActionWithInternet(MainLikeRecordTask.ID,
                    MainLikeRecordTask.createArguments(holder.record.getId()));
        }
    }

    public boolean onPlayStartClick(ItemViewHolder holder) {
        // Returns false with no feed service, otherwise whatever togglePlay reports.
        if (mainService == null) {
            return false;
        }
        if (stopOtherPlaybackServices) {
            // Make sure any other record playback is stopped.
            stopOtherPlaybackServices = false;
            getContext().stopService(new Intent(getContext(), UserChatService.class));
        }
        return mainService.togglePlay(holder.record.getId());
    }

    public void onReportClick(ItemViewHolder holder) {
        App.trackAnalyticsEvent("Recording", "Abuse");
        // Playback is stopped before the confirmation dialog opens.
        if (mainService != null) {
            mainService.stopPlay();
        }
        RetryDialogFragment.Builder builder = new RetryDialogFragment.Builder()
                .setEventId(MainReportAbuseTask.ID, MainReportAbuseTask.createArguments(holder.record.getId(), holder.record.getUser().getUsername()))
                .setTitle(getString(R.string.main_content_report_abuse_title))
                .setMessage(getString(R.string.main_content_report_abuse_message, holder.record.getUser().getUsername()))
                .setTheme(getErrorDialogTheme());
        // "No" is the proceed button and "Yes" is the retry button, so confirming sends a retry
        // event that onDialogRetry hands to onInternetAvailable with the report id.
        builder.setProceedButton(getString(R.string.dialog_button_no));
        builder.setRetryButton(getString(R.string.dialog_button_yes));
        builder.create().show(getFragmentManager(), "reportAbuse");
    }

    public void onSuperChatClick(ItemViewHolder holder) {
        Intent intent = new Intent(getActivity(), UserChatActivity.class);
        intent.putExtra("User", holder.record.getUser());
        startActivity(intent);
    }

    public void onShareClick(ItemViewHolder holder) {
        App.trackAnalyticsEvent("Recording", "Share");
        Intent intent = new Intent(getActivity(), ShareRecordActivity.class);
        intent.putExtra("Record", holder.record);
        startActivity(intent);
    }

    public void onExtOpenClick(ItemViewHolder holder) {
        // Playback is stopped only if the external open succeeded and the feed service is bound.
        if (UIUtils.openExternalLink(this, holder.record) && mainService != null) {
            // Stop playback if record successfully displayed by other application.
            mainService.stopPlay();
        }
    }

    public void onMuteUserClick(ItemViewHolder holder) {
        if (mainService == null) {
            return;
        }
        App.trackAnalyticsEvent("Recording", "Mute");
        // Reads the player state before removing records, so it knows later whether to continue
        // playing.
        final boolean playing = playbackService != null && playbackService.isPlaying();
        if (playing) {
            // Only stop current playback if there is one.
            mainService.stopPlay();
        }
        long userId = holder.record.getUser().getId();
        // Removes all of this user's records from the feed and refreshes the pages before the mute
        // request is sent.
        mainService.removeByUser(userId);
        if (contentAdapter != null) {
            contentAdapter.onItemsUpdate();
        }
        if (playing) {
            // Continue with the next record if playback was stopped.
            mainService.startPlay();
        }
        requestActionWithInternet(MainMuteUserTask.ID,
                MainMuteUserTask.createArguments(userId));
    }

    public void onEnableVisualizerClick(ItemViewHolder holder) {
        // The visualizer needs RECORD_AUDIO; the activity receives the result under its own
        // request id.
        EasyPermissions.requestPermissions(getActivity(), getString(R.string.permissions_recording),
                MainActivity.ID_REQUEST_RECORD_PERMISSION, Manifest.permission.RECORD_AUDIO);
    }

    @OnLongClick(R.id.main_content_playback_recording)
    public boolean onSelectFilterClick() {
        ((MainActivity) getActivity()).startRecordingWithFilter();
        return true;
    }

    @OnClick(R.id.main_content_playback_recording)
    public void onNavigationRecordClick() {
        ((MainActivity) getActivity()).startRecording(false);
    }

    @Nullable
    public FeedFilterType getFilterType() {
        // Null while the feed service is not bound.
        return mainService == null ? null : mainService.getFilterType();
    }

    public boolean setFilterType(FeedFilterType type) {
        // Short-circuits: no binder or no internet returns false without asking the service to
        // change its filter.
        return mainService != null && isInternetAvailable() && mainService.setFilter(type);
    }

    public boolean isPlayingRecord() {
        // The player's own state is preferred; the feed service is asked only when no player is
        // bound.
        if (playbackService != null) {
            return playbackService.isPlaying();
        } else {
            return mainService != null && mainService.isPlaying();
        }
    }

    public void refreshRecords() {
        // Ignored while the feed service is not bound.
        if (mainService == null) {
            return;
        }
        mainService.refresh();
    }

    private void onRecordPlaybackProgressUpdate() {
        if (playbackService == null || contentAdapter == null) {
            return;
        }
        // Refreshes and re-posts itself every 100 ms only while the player plays a main-feed
        // session. Once that stops, nothing re-posts and the loop ends.
        if (playbackService.isPlaying() && playbackService.getPlaybackSessionId() == Constants.SESSION_ID_MAIN_SERVICE) {
            ItemViewHolder holder = contentAdapter.findItemViewHolder(viewPager, playbackService.getPlayRecord());
            if (holder != null) {
                contentAdapter.onUpdatePlayback(holder);
            }
            handler.removeMessages(ID_MESSAGE_PLAYER_PROGRESS_UPDATE);
            handler.sendEmptyMessageDelayed(ID_MESSAGE_PLAYER_PROGRESS_UPDATE, 100);
        }
    }

    /**
     * Called both from onResume and when MainService connects to a resumed fragment. Consumes the
     * resume flags: playback starts only if allowed and possible, then both flags return to their
     * defaults.
     */
    private void onActivateOrConnectServiceState() {
        // The null check at the start of this block keeps the rest of the block away from an
        // unbound service.
        if (mainService != null) {
            mainService.onUIActive();
            if (startPlaybackOnResume && mainService != null && mainService.canStartPlay()) {
                if (pausedPlayback) {
                    mainService.resumePlay();
                } else {
                    mainService.startPlay();
                }
            }
            startPlaybackOnResume = true;
            pausedPlayback = false;
            // Online, loading starts now. Offline with no ready feed, a start-records request is
            // queued, and onInternetAvailable later calls onLoadReady.
            if (isInternetAvailable()) {
                mainService.onLoadReady();
            } else if (!mainService.isReady()) {
                requestActionWithInternet(Constants.ID_REQUEST_START_RECORDS, null);
            }
        }
        // The preloader is hidden only when the service is bound and reports isInit.
        preloaderView.setVisibility(mainService != null && mainService.isInit() ? View.GONE : View.VISIBLE);
        if (playbackService != null && playbackService.isPlaying()) {
            handler.sendEmptyMessage(ID_MESSAGE_PLAYER_PROGRESS_UPDATE);
        }
        syncPagerState();
    }

    /**
     * Jumps the pager, without animation, to the service's current record. If that record is not
     * among the pages, it refreshes once and tries again; if it is still missing, the pager stays
     * where it is.
     */
    private void syncPagerState() {
        if (mainService == null || contentAdapter == null) {
            return;
        }
        Record record = mainService.getCurrentRecord();
        if (record != null) {
            int position = contentAdapter.findItemPosition(record.getId());
            if (position != -1) {
                viewPager.setCurrentItem(position, false);
            } else {
                contentAdapter.onItemsUpdate();
                position = contentAdapter.findItemPosition(record.getId());
                if (position != -1) {
                    viewPager.setCurrentItem(position, false);
                }
            }
        }
    }

    @Nullable
    private Record findRecord(long recordId) {
        if (mainService != null) {
            Record record = mainService.findRecord(recordId);
            if (record != null) {
                return record;
            }
        }
        int position = contentAdapter.findItemPosition(recordId);
        if (position != -1) {
            return contentAdapter.getItem(position);
        }
        return null;
    }

    /**
     * Sets the liked state on the record object and redraws its page if that page is built;
     * unknown ids are ignored.
     */
    private void onLikeRecordChange(long recordId, boolean liked) {
        if (contentAdapter == null) {
            return;
        }
        Record record = findRecord(recordId);
        if (record == null) {
            return;
        }
        record.setLikedByMe(liked);
        ItemViewHolder holder = contentAdapter.findItemViewHolder(viewPager, record);
        if (holder != null) {
            contentAdapter.onLikeChange(holder);
        }
    }

    private void updateUserInfoViews() {
        if (contentAdapter != null && viewPager != null) {
            contentAdapter.onUserChanged(viewPager);
        }
    }

    private void onUploadRecordCompleted(Record newRecord) {
        // commitAllowingStateLoss lets an upload that finishes after state was saved still add the
        // notification, which may not survive a restore.
        getFragmentManager().beginTransaction()
                .add(R.id.main_root, RecordUploadNotificationFragment.createInstance(newRecord))
                .commitAllowingStateLoss();
    }

    private void onReportAbuseCompleted(NoticeInfo data, String username) {
        scheduleTask(AlertDialogTask.newInstance(this,
                new AlertDialogFragment.Builder()
                        .setTitle(getString(R.string.main_content_report_abuse_title))
                        .setMessage(getString(R.string.main_content_report_abuse_success, username))));
    }

    /**
     * Scrolls, with animation, to the record's page and shows its controls as playing. Ids missing
     * from the adapter are ignored.
     */
    private void onRecordPlayerStart(long recordId) {
        handler.removeMessages(ID_MESSAGE_PLAYER_PROGRESS_UPDATE);
        if (contentAdapter == null || viewPager == null) {
            return;
        }
        int position = contentAdapter.findItemPosition(recordId);
        if (position != -1) {
            if (position != viewPager.getCurrentItem()) {
                viewPager.setCurrentItem(position);
            }
            Record record = contentAdapter.getItem(position);
            ItemViewHolder holder = contentAdapter.findItemViewHolder(viewPager, record);
            if (holder != null) {
                contentAdapter.onPreparePlayback(holder, true);
            }
        }
    }

    private void onRecordPlaybackStart(long recordId) {
        handler.removeMessages(ID_MESSAGE_PLAYER_PROGRESS_UPDATE);
        if (contentAdapter == null || viewPager == null) {
            return;
        }
        Record record = findRecord(recordId);
        // An unknown playing record triggers a page refresh instead of a progress loop.
        if (record == null) {
            Logger.warn("Main", "Playing record not found in adapter: " + recordId);
            contentAdapter.onItemsUpdate();
            return;
        }
        handler.sendEmptyMessage(ID_MESSAGE_PLAYER_PROGRESS_UPDATE);
        int position = contentAdapter.findItemPosition(recordId);
        // When a scroll is needed, onPageSelected prepares the page; otherwise the built holder is
        // told playback has started.
        if (position != viewPager.getCurrentItem() && position != -1) {
            viewPager.setCurrentItem(position);
        } else {
            // No need to scroll.
            ItemViewHolder holder = contentAdapter.findItemViewHolder(viewPager, record);
            if (holder != null) {
                contentAdapter.onStartPlayback(holder);
            }
        }
    }

    /**
     * Stops the progress loop and marks the record's built page as completed, if that page exists.
     */
    private void onRecordPlaybackComplete(long recordId) {
        handler.removeMessages(ID_MESSAGE_PLAYER_PROGRESS_UPDATE);
        if (contentAdapter == null || viewPager == null) {
            return;
        }
        Record record = findRecord(recordId);
        if (record == null) {
            return;
        }
        ItemViewHolder holder = contentAdapter.findItemViewHolder(viewPager, record);
        if (holder != null) {
            contentAdapter.onCompletePlayback(holder);
        }
    }
}

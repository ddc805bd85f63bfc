/*
 * Shows one user's chat as a list of audio records, fed by two bound services: a chat service that
 * loads, pages and refreshes the records, and a playback service that reports which record is
 * playing. Both services are bound in onCreate and unbound in onDestroy. Their broadcast listeners
 * are registered on connection and in onResume and removed in onPause. checkChatState hands the
 * user id to the chat service and copies its records into the adapter; it runs both on resume and
 * when the chat service connects, since either may happen first. Uploads of new recordings and
 * deletes go through requestActionWithInternet, and their work is started in onInternetAvailable.
 */
package com.drarafen.android.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.Unbinder;

import com.pelderix.android.support.event.DialogCloseEvent;
import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.loopeer.itemtouchhelperextension.ItemTouchHelperExtension;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.drarafen.android.App;
import com.drarafen.android.Constants;
import com.drarafen.android.R;
import com.drarafen.android.Session;
import com.drarafen.android.activity.MyChannelActivity;
import com.drarafen.android.activity.RecordingActivity;
import com.drarafen.android.activity.SelectAudioFilterActivity;
import com.drarafen.android.activity.ShareRecordActivity;
import com.drarafen.android.activity.UserChannelActivity;
import com.drarafen.android.adapter.RecyclerAdapterVisualizerListener;
import com.drarafen.android.adapter.UserChatAdapter;
import com.drarafen.android.adapter.UserChatItemListener;
import com.drarafen.android.loader.BaseTask;
import com.drarafen.android.loader.RecordDeleteLoader;
import com.drarafen.android.loader.TaskResultListener;
import com.drarafen.android.loader.UploadRecordTask;
import com.drarafen.android.model.AudioEffectType;
import com.drarafen.android.model.Record;
import com.drarafen.android.model.UserRef;
import com.drarafen.android.service.BaseMessagingService;
import com.drarafen.android.service.BaseRecordsService;
import com.drarafen.android.service.PlaybackService;
import com.drarafen.android.service.UserChatService;

import java.io.File;

public class UserChatFragment extends BaseLoaderFragment implements UserChatItemListener, TaskResultListener {
    /**
     * Request code shared by the recording screen and the audio filter screen, so onActivityResult
     * handles a result from either the same way.
     */
    private static final int ID_REQUEST_RECORDING = 14;
    /**
     * Message code that onRecordCreated posts to the handler with a delay; handleMessage turns it
     * into a chat refresh.
     */
    private static final int ID_MESSAGE_REFRESH = 1;
    @BindView(R.id.user_chat_profile_pic)
    ImageView picView;
    @BindView(R.id.user_chat_profile_name)
    TextView nameView;
    @BindView(R.id.preloader)
    View preloaderView;
    @BindView(R.id.super_chat_items_empty)
    View emptyView;
    @BindView(R.id.super_chat_items)
    RecyclerView itemsView;
    @BindView(R.id.super_chat_items_content)
    SwipeRefreshLayout itemsContentView;
    private UserChatAdapter contentAdapter;
    private LinearLayoutManager layoutManager;
    private UserRef user;
    private Unbinder unbinder;
    /**
     * Set by onPauseUI. onPause copies it into restoringState and clears it, so only the pause
     * right after onPauseUI counts.
     */
    private boolean pausingActivity;
    /**
     * When true, the next checkChatState skips onUIActive and then resets the flag. It is kept
     * across instance state so a recreated fragment behaves the same.
     */
    private boolean restoringState;
    /**
     * Null until the service connects and again after it disconnects, so most uses check it first.
     */
    private UserChatService.UserChatBinder chatService;
    private PlaybackService.PlaybackBinder playbackService;

    /**
     * fromChannel is read later by onProfileClick to decide between finishing the activity and
     * opening the user's channel.
     */
    public static UserChatFragment createInstance(UserRef user, boolean fromChannel) {
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        args.putBoolean("fromChannel", fromChannel);
        UserChatFragment fragment = new UserChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("restoringState", restoringState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            restoringState = savedInstanceState.getBoolean("restoringState", false);
        // Arguments must come from createInstance; without them getArguments() returns null and
        // this line throws.
        user = getArguments().getParcelable("user");
        // The binder fields are set later in the connection callbacks, which may arrive before or
        // after onCreateView and onResume.
        getContext().bindService(new Intent(getContext(), UserChatService.class), chatServiceConnection, Context.BIND_AUTO_CREATE);
        getContext().bindService(new Intent(getContext(), PlaybackService.class), playbackServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.user_chat, container, false);
        unbinder = ButterKnife.bind(UserChatFragment.this, rootView);
        // The listener only forwards to the view's default inset handling, and it is set only on
        // API 20 and up, where this listener exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            rootView.findViewById(R.id.user_chat_root).setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    return v.onApplyWindowInsets(insets);
                }
            });
        }

        contentAdapter = new UserChatAdapter(inflater, this, user.getId());
        itemsView.setAdapter(contentAdapter);
        itemsView.setLayoutManager(layoutManager = new LinearLayoutManager(getContext()));
        // Endless paging: asks the chat service for the next page as the user scrolls near the
        // end, mirroring its loading flag so that only one request is in flight.
        itemsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // With 30 items, a page is requested once position 23 is the last visible item, since
            // 23 + 8 = 31 > 30.
            private int visibleThreshold = 8;
            private int previousTotalItemCount = 0;
            private boolean loading = true;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (chatService != null) {
                    // The service's flag overrides the local one on every scroll, so the local
                    // value only matters while no service is bound.
                    loading = chatService.isLoading();
                }
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // The list shrank, for example after a refresh, so the baseline is lowered. An
                // empty list is treated as loading until items arrive.
                if (totalItemCount < previousTotalItemCount) {
                    previousTotalItemCount = totalItemCount;
                    if (totalItemCount == 0) {
                        loading = true;
                    }
                }
                if (loading && (totalItemCount > previousTotalItemCount)) {
                    previousTotalItemCount = totalItemCount;
                }
                // load the next page when the end of the list comes close
                if (!loading && chatService != null && lastVisibleItem + visibleThreshold > totalItemCount) {
                    // loadMore's return value becomes the loading flag, so a false return lets the
                    // next scroll try again.
                    loading = chatService.loadMore();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    // Any item left swiped open is closed as soon as the user starts dragging the
                    // list.
                    contentAdapter.getItemSwipeListener().closeOpened();
                }
            }
        });
        new ItemTouchHelperExtension(contentAdapter.getItemSwipeListener()).attachToRecyclerView(itemsView);

        itemsContentView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no service there is nothing to refresh, so the spinner stops at once.
                // Otherwise the LOADING, READY or UPDATE broadcast handled in
                // userChatBroadcastListener turns it off.
                if (chatService == null) {
                    itemsContentView.setRefreshing(false);
                } else {
                    chatService.refresh();
                }
            }
        });

        nameView.setText(user.getUsername());
        ImageLoader.getInstance().displayImage(user.getImageUrl(), picView);
        // Registered here and unregistered in onDestroyView, so dialog events reach the fragment
        // only while its view exists.
        EventBus.register(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
        }
        contentAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbindService throws if the connection is not bound; the exception is swallowed so
        // destroy always finishes, and each service is unbound separately.
        try {
            getContext().unbindService(chatServiceConnection);
        } catch (Exception ignored) {
        }
        try {
            getContext().unbindService(playbackServiceConnection);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fills the list if the chat service is already connected; otherwise onServiceConnected
        // does it later.
        checkChatState();
        // The visualizer gets the list only while resumed; onPause sets it back to null.
        visualizerListener.setRecyclerView(itemsView);
        if (chatService != null) {
            chatService.registerBroadcastListener(userChatBroadcastListener);
        }
        if (playbackService != null) {
            playbackService.registerBroadcastListener(playbackBroadcastListener);
            // Highlights the record being played, where 0 means no record.
            contentAdapter.setCurrentItemId(playbackService.isPlaying() ? playbackService.getPlayRecord().getId() : 0);
            playbackService.addVisualizerListener(visualizerListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause announced by onPauseUI makes the next checkChatState treat the chat as restored
        // and skip onUIActive.
        restoringState = pausingActivity;
        pausingActivity = false;
        if (chatService != null) {
            chatService.unregisterBroadcastListener(userChatBroadcastListener);
            // The service is told the UI closed only when the activity is gone or finishing; an
            // ordinary pause keeps its chat active.
            if (getActivity() == null || getActivity().isFinishing()) {
                chatService.onUIClose();
            }
        }
        if (playbackService != null) {
            playbackService.unregisterBroadcastListener(playbackBroadcastListener);
            playbackService.removeVisualizerListener(visualizerListener);
        }
        visualizerListener.setRecyclerView(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ID_REQUEST_RECORDING && resultCode == Activity.RESULT_OK) {
            // The length arrives in milliseconds and is rounded to whole seconds, so 2600 ms
            // becomes 2.6 and then 3. A missing extra gives 0.
            long duration = data.getLongExtra("RecordLength", 0);
            requestActionWithInternet(UploadRecordTask.ID, UploadRecordTask.createArguments(user.getId(),
                    (File) data.getSerializableExtra("RecordFile"), (AudioEffectType) data.getSerializableExtra("AudioFilter"),
                    data.getStringExtra("RecordType"), Math.round(duration / 1000f), App.getLastLocation()));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The message is consumed even when no service is bound, so it never reaches the base
        // handler.
        if (msg.what == ID_MESSAGE_REFRESH) {
            if (chatService != null) {
                chatService.refresh();
            }
            return true;
        }
        return super.handleMessage(msg);
    }

    @Override
    protected void onInternetAvailable(int requestId, Bundle data) {
        // Uploads run as a task that reports to onTaskFinished. The chat dialog id re-activates
        // the chat. Any other id restarts a loader, and onCreateLoader accepts only
        // RecordDeleteLoader.ID.
        switch (requestId) {
            case UploadRecordTask.ID:
                new UploadRecordTask(this, data).execute();
                break;
            case Constants.ID_DIALOG_USER_CHAT:
                if (chatService != null) {
                    chatService.onUIActive();
                }
                break;
            default:
                // The preloader is shown only over an empty list, so existing records stay visible
                // during the delete.
                if (contentAdapter.getItemCount() == 0) {
                    showPreloader();
                }
                getLoaderManager().restartLoader(requestId, data, this);
                break;
        }
    }

    @Override
    protected void onInternetRequestCancel(int requestId, Bundle data) {
        if (requestId == Constants.ID_DIALOG_USER_CHAT) {
            // Once the internet dialog is cancelled, the preloader stays only while a connected
            // service has not yet loaded.
            preloaderView.setVisibility(chatService == null || chatService.isReady() ? View.GONE : View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        switch (id) {
            case RecordDeleteLoader.ID:
                return new RecordDeleteLoader(getContext(), args);
        }
        // Any id other than the delete loader reaches this line and throws.
        throw new IllegalStateException("Unsupported loader: " + id);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, TaskLoaderResult result) {
        // Results that arrive once the fragment is no longer valid are dropped before any view is
        // touched.
        if (!isFragmentValid()) {
            return;
        }
        hidePreloader();
        // Destroyed once handled, so the finished result is not delivered again to this id.
        getLoaderManager().destroyLoader(loader.getId());
        if (result.isSuccess()) {
            // The cast holds because onCreateLoader builds only RecordDeleteLoader.
            onRecordDeleted(((RecordDeleteLoader) loader).getRecordId());
        } else {
            processLoaderError(loader, result);
        }
    }

    @Override
    public void onTaskFinished(BaseTask task, TaskLoaderResult result) {
        // Only the upload task is handled. A failure passes the task's id and arguments along, so
        // a later retry can rerun it through onDialogRetry.
        switch (task.getId()) {
            case UploadRecordTask.ID:
                if (result.isSuccess()) onRecordCreated((Record) result.getData());
                else processLoaderError(task.getId(), task.getArguments(), result);
                break;
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, Record item, int position) {
        if (chatService == null) {
            return;
        }
        // togglePlay reports whether the record is now playing; a stop clears the highlight with
        // 0.
        boolean isPlaying = chatService.togglePlay(item.getId());
        contentAdapter.setCurrentItemId(isPlaying ? item.getId() : 0);
    }

    @Override
    public void onItemShareClick(RecyclerView.Adapter adapter, Record item, int position) {
        Intent intent = new Intent(getContext(), ShareRecordActivity.class);
        intent.putExtra("Record", item);
        startActivity(intent);
    }

    @Override
    public void onItemRemoveClick(RecyclerView.Adapter adapter, Record item, int position) {
        // The record and its position travel in the loader arguments; onRecordDeleted still finds
        // the position again by id.
        requestActionWithInternet(RecordDeleteLoader.ID, RecordDeleteLoader.createArguments(item, position));
    }

    @Subscribe
    public void onDialogRetry(DialogRetryEvent event) {
        // Reruns the failed upload (435) or delete (510) with its arguments.
        if (event.match(this)) {
            onInternetAvailable(event.getId(), event.getArguments());
        }
    }

    @Subscribe
    public void onDialogClose(DialogCloseEvent event) {
        // Only the close of this fragment's chat dialog updates the preloader, using the same rule
        // as onInternetRequestCancel.
        if (event.match(this, Constants.ID_DIALOG_USER_CHAT)) {
            preloaderView.setVisibility(chatService == null || chatService.isReady() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Marks the next onPause as one whose state counts as restored; see pausingActivity.
     */
    public void onPauseUI() {
        pausingActivity = true;
    }

    @OnClick(R.id.super_chat_menu_close)
    public void onCloseClick() {
        getActivity().finish();
    }

    @OnClick(R.id.user_chat_profile_pic)
    public void onProfileClick() {
        // The user's own picture opens their own channel. For another user it either returns to
        // the channel this chat was opened from or opens that user's channel marked as coming from
        // the chat.
        if (user.getId() == Session.getUserId()) {
            startActivity(new Intent(getContext(), MyChannelActivity.class));
        } else {
            if (getArguments().getBoolean("fromChannel")) {
                getActivity().finish();
            } else {
                Intent intent = new Intent(getContext(), UserChannelActivity.class);
                intent.putExtra("User", user);
                intent.putExtra("FromChat", true);
                startActivity(intent);
            }
        }
    }

    @OnClick(R.id.user_chat_recording)
    public void onRecordingClick() {
        // Playback is stopped before the recording screen opens; both the tap and the long press
        // do this.
        if (chatService != null) {
            chatService.stopAnyPlayback();
        }
        startActivityForResult(new Intent(getContext(), RecordingActivity.class), ID_REQUEST_RECORDING);
    }

    @OnLongClick(R.id.user_chat_recording)
    public boolean onLongRecordingClick() {
        if (chatService != null) {
            chatService.stopAnyPlayback();
        }
        startActivityForResult(new Intent(getContext(), SelectAudioFilterActivity.class), ID_REQUEST_RECORDING);
        return true;
    }

    /**
     * With a service, the record goes through it and its broadcasts update the list. Without one,
     * it is inserted at the top of the adapter directly. A refresh is then posted for 2000 ms
     * later, and an upload notification fragment is added over the chat.
     */
    private void onRecordCreated(Record record) {
        if (chatService != null) {
            chatService.addCreatedRecord(record);
        } else {
            contentAdapter.addItem(record, 0);
        }
        handler.sendEmptyMessageDelayed(ID_MESSAGE_REFRESH, 2000);
        getFragmentManager().beginTransaction().add(R.id.user_chat_root, RecordUploadNotificationFragment.createInstance(record)).commit();
    }

    /**
     * The record is removed from the service and, if it is shown, from the adapter. A position of
     * -1 means it was not in the list, so the views stay unchanged.
     */
    private void onRecordDeleted(long recordId) {
        if (chatService != null) {
            chatService.remove(recordId);
        }
        int position = contentAdapter.findItemPosition(recordId);
        if (position != -1) {
            contentAdapter.removeItem(position);
            emptyView.setVisibility(contentAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    private void checkChatState() {
        // A null preloader means the views are not bound yet or no longer bound, so there is
        // nothing to update.
        if (preloaderView == null) {
            return;
        }
        if (chatService != null) {
            chatService.setUser(user.getId());
            // Online, the chat is activated unless state is being restored. Offline with nothing
            // loaded, the internet is requested under the chat dialog id, which calls onUIActive
            // once a connection exists.
            if (isInternetAvailable()) {
                if (!restoringState) {
                    chatService.onUIActive();
                }
            } else if (!chatService.isReady()) {
                requestActionWithInternet(Constants.ID_DIALOG_USER_CHAT, null);
            }
            restoringState = false;
            // Records already held by the service are shown even while offline.
            contentAdapter.setItems(chatService.getRecords());
            contentAdapter.setCurrentItemId(chatService.getPlayingRecordId());
        }
        updateChatStateViews();
    }

    private void updateChatStateViews() {
        // The empty view appears only for a loaded chat with no records. The preloader shows
        // whenever the chat is not ready, including when no service is bound.
        boolean contentReady = chatService != null && chatService.isReady();
        emptyView.setVisibility(contentReady && contentAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        preloaderView.setVisibility(contentReady ? View.GONE : View.VISIBLE);
    }

    private final BaseMessagingService.BroadcastListener<BaseRecordsService.RecordStateMessage> userChatBroadcastListener = new BaseMessagingService.BroadcastListener<BaseRecordsService.RecordStateMessage>() {
        @Override
        public boolean onBroadcastMessage(BaseRecordsService.RecordStateMessage message) {
            // With the views unbound, the listener returns false and touches nothing.
            if (preloaderView == null) {
                return false;
            }
            switch (message.state) {
                // LOADING shows the spinner only for the first load, and RECORD_CHANGED is
                // ignored. Both return early. Every other state ends with the spinner off and the
                // views updated, and READY and UPDATE first copy the records.
                case LOADING:
                    if (!chatService.isReady()) {
                        itemsContentView.setRefreshing(true);
                    }
                    return true;
                case RECORD_CHANGED:
                    return true;
                case READY:
                    // falls through to take the records as an update
                case UPDATE:
                    if (chatService != null) {
                        contentAdapter.setItems(chatService.getRecords());
                    }
            }
            itemsContentView.setRefreshing(false);
            updateChatStateViews();
            return true;
        }
    };

    private final BaseMessagingService.BroadcastListener<PlaybackService.PlaybackMessage> playbackBroadcastListener = new BaseMessagingService.BroadcastListener<PlaybackService.PlaybackMessage>() {
        @Override
        public boolean onBroadcastMessage(PlaybackService.PlaybackMessage message) {
            if (preloaderView == null) {
                return false;
            }
            // Only a start in the user chat session highlights a record. Every other message
            // clears the highlight with id 0.
            long id = 0;
            switch (message.state) {
                case PLAYER_START:
                case PLAYBACK_START:
                    if (message.sessionId == Constants.SESSION_ID_USER_CHAT) {
                        id = message.recordId;
                    }
                    break;
            }
            contentAdapter.setCurrentItemId(id);
            // Scrolls to the highlighted record when it is in the list; -1 means it is not.
            int recordPosition = contentAdapter.findItemPosition(id);
            if (recordPosition != -1) {
                itemsView.smoothScrollToPosition(recordPosition);
            }
            return true;
        }
    };

    /**
     * Given the list view while resumed and attached to the playback service between onResume and
     * onPause.
     */
    private final RecyclerAdapterVisualizerListener visualizerListener = new RecyclerAdapterVisualizerListener();

    private final ServiceConnection chatServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registers the listener and fills the list right away, whether or not the fragment is
            // resumed yet.
            chatService = (UserChatService.UserChatBinder) service;
            chatService.registerBroadcastListener(userChatBroadcastListener);
            checkChatState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (chatService != null) {
                chatService.unregisterBroadcastListener(userChatBroadcastListener);
                chatService = null;
            }
        }
    };

    private final ServiceConnection playbackServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playbackService = (PlaybackService.PlaybackBinder) service;
            playbackService.registerBroadcastListener(playbackBroadcastListener);
            // Only a resumed fragment takes the highlight and the visualizer here; otherwise
            // onResume sets them up.
            if (isResumed()) {
                contentAdapter.setCurrentItemId(playbackService.isPlaying() ? playbackService.getPlayRecord().getId() : 0);
                playbackService.addVisualizerListener(visualizerListener);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (playbackService != null) {
                playbackService.unregisterBroadcastListener(playbackBroadcastListener);
                playbackService = null;
            }
        }
    };

}

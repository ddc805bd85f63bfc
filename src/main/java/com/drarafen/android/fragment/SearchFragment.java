/*
 * Drives a two-tab search screen, for users and for records, that turns typed text into paged
 * loader requests and shows the results in one RecyclerView whose adapter swaps with the tab. Text
 * edits post a delayed search message to the base handler. handleMessage starts the loader for the
 * current tab, onInternetAvailable restarts it, and onLoadFinished hands the page to
 * onUsersSearchComplete or onRecordsSearchComplete. Those two update the paging state that the
 * scroll listener reads to fetch further pages. The fragment also binds to PlaybackService so a
 * tapped record plays in place, and playback broadcasts keep the adapter's highlighted record in
 * step while the screen is resumed. The loading flag and the pending search message together keep
 * paging requests from overlapping a new search.
 */
package com.drarafen.android.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.squareup.otto.Subscribe;
import com.drarafen.android.App;
import com.drarafen.android.Constants;
import com.drarafen.android.R;
import com.drarafen.android.Session;
import com.drarafen.android.activity.MyChannelActivity;
import com.drarafen.android.activity.UserChannelActivity;
import com.drarafen.android.adapter.ItemClickListener;
import com.drarafen.android.adapter.RecyclerAdapterVisualizerListener;
import com.drarafen.android.adapter.SearchRecordsAdapter;
import com.drarafen.android.adapter.SearchUsersAdapter;
import com.drarafen.android.loader.SearchRecordsLoader;
import com.drarafen.android.loader.SearchUserLoader;
import com.drarafen.android.model.Record;
import com.drarafen.android.model.RecordsPager;
import com.drarafen.android.model.UserRef;
import com.drarafen.android.model.UsersPager;
import com.drarafen.android.service.BaseMessagingService;
import com.drarafen.android.service.PlaybackService;
import com.drarafen.android.util.ControlsViewUtils;
import com.drarafen.android.util.ViewUtils;

import org.apache.commons.lang3.StringUtils;

public class SearchFragment extends BaseLoaderFragment {

    /**
     * Queries shorter than this many characters never reach a loader; handleMessage clears both
     * lists instead.
     */
    public static final int SEARCH_START_LENGTH = 2;
    /**
     * Milliseconds to wait after the last edit before searching, so typing three characters
     * quickly sends one request rather than three.
     */
    public static final int SEARCH_DELAY = 1500;
    /**
     * Page size for both loaders. A page of exactly this many items marks that tab as having more,
     * so 20 items allow another fetch and 19 end paging.
     */
    public static final int SEARCH_REQUEST_LIMIT = 20;
    /**
     * The what value of the single debounced search message; removing and re-sending it is how
     * every path below restarts or cancels a pending search.
     */
    public static final int ID_MESSAGE_SEARCH = 100;

    /**
     * Defaults to the users tab and is restored from saved state in onCreate. It selects the
     * adapter, title, loader and paging fields used everywhere below.
     */
    private int currentTabId = R.id.search_tab_users;
    private int selectedTabColor;
    private int unselectedTabColor;

    private SearchRecordsAdapter recordsAdapter;
    private SearchUsersAdapter usersAdapter;
    private LinearLayoutManager layoutManager;

    private Unbinder unbinder;
    @BindView(R.id.search_title) TextView titleView;
    @BindView(R.id.search_query) EditText queryView;
    @BindView(R.id.search_list) RecyclerView listView;
    @BindView(R.id.search_empty) TextView emptyView;

    @BindView(R.id.search_tab_users) ImageButton tabUsersView;
    @BindView(R.id.search_tab_records) ImageButton tabRecordsView;

    /**
     * True from onInternetAvailable until onLoadFinished; the scroll listener skips paging while
     * it is set, so one request runs at a time.
     */
    private boolean loading;
    /**
     * Query whose results the records list shows, set by onRecordsSearchComplete; onTabClick
     * refetches records only when the text field differs from it.
     */
    private String recordsQuery;
    private boolean recordsHasMore;
    /**
     * createdAt of the last record shown. It is sent as the before time for the next records page
     * and compared with each result's before value to choose append or replace. It stays zero
     * until a page with items arrives, and the scroll listener then falls back to the current
     * time.
     */
    private long recordsLastTime;
    /**
     * Query whose results the users list shows, set by onUsersSearchComplete and compared by
     * onTabClick.
     */
    private String usersQuery;
    private boolean usersHasMore;
    /**
     * Last users page loaded, starting at 1; the next scroll fetch asks for usersPage + 1.
     */
    private int usersPage;

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // Only the tab survives recreation; queries, pages and results are rebuilt by a fresh
        // search.
        state.putInt("currentTabId", currentTabId);
    }

    @Override
    public void onCreate(@Nullable Bundle state) {
        super.onCreate(state);

        if (state != null) {
            currentTabId = state.getInt("currentTabId");
        }

        // Tab tints come from the theme, with fallback colours; onTabClick applies them.
        unselectedTabColor = ControlsViewUtils.getThemedColor(getContext(), android.R.attr.textColorPrimary, Color.BLACK);
        selectedTabColor = ControlsViewUtils.getThemedColor(getContext(), R.attr.appHighlightColor, Color.WHITE);

        // BIND_AUTO_CREATE starts the service if needed. playbackService stays null until
        // onServiceConnected, so every use below checks it. The matching unbind is in onDestroy.
        getContext().bindService(new Intent(getContext(), PlaybackService.class), playbackServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        View view = inflater.inflate(R.layout.search, container, false);
        unbinder = ButterKnife.bind(this, view);

        usersAdapter = new SearchUsersAdapter(inflater, userItemClickListener);
        recordsAdapter = new SearchRecordsAdapter(inflater, recordItemClickListener);

        // Picks the adapter for the restored tab; onTabClick at the end of this method sets it
        // again.
        listView.setAdapter(currentTabId == R.id.search_tab_users ? usersAdapter : recordsAdapter);
        listView.setLayoutManager(layoutManager = new LinearLayoutManager(getContext()));
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // Any scroll state change hides the keyboard.
                ViewUtils.hideKeyboard(queryView);

                // Paging is decided as one chained flag: no request in flight, the current tab
                // still has more, the list is near its end, the network is up and no new search is
                // waiting.
                boolean loadMore = !loading;
                if (loadMore) {
                    loadMore = currentTabId != R.id.search_tab_users || usersHasMore;
                    loadMore = loadMore && (currentTabId != R.id.search_tab_records || recordsHasMore);

                    if (loadMore) {
                        int itemCount = layoutManager.getItemCount();
                        // Near the end means within three items. With 20 items and last visible
                        // position 17, 20 <= 17 + 3 holds and the next page loads; at position 16
                        // it does not. An empty list never pages.
                        loadMore = itemCount > 0 && itemCount <= layoutManager.findLastVisibleItemPosition() + 3;
                        // A pending search message means the query is changing, so no page for the
                        // old query is requested.
                        loadMore = loadMore && isInternetAvailable() && !handler.hasMessages(ID_MESSAGE_SEARCH);
                        if (loadMore) {
                            if (currentTabId == R.id.search_tab_users) {
                                // The next users page is requested by page number with the same
                                // page size.
                                onInternetAvailable(SearchUserLoader.ID, SearchUserLoader.createArguments(queryView.getText().toString(), usersPage + 1, SEARCH_REQUEST_LIMIT));
                            } else {
                                // Records page by time: the next page asks for items before the
                                // createdAt of the last one shown, or before now when none has
                                // been recorded.
                                long lastTime = recordsLastTime != 0 ? recordsLastTime : System.currentTimeMillis();
                                onInternetAvailable(SearchRecordsLoader.ID, SearchRecordsLoader.createArguments(queryView.getText().toString(), lastTime, null, SEARCH_REQUEST_LIMIT, true));
                            }
                        }
                    }
                }
            }
        });

        queryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit cancels the pending search and schedules a new one, so only the last
                // edit within 1500 ms fires. Clearing the field fires at once, letting
                // handleMessage empty the lists without delay.
                handler.removeMessages(ID_MESSAGE_SEARCH);
                handler.sendEmptyMessageDelayed(ID_MESSAGE_SEARCH, editable.length() > 0 ? SEARCH_DELAY : 0);
            }
        });

        queryView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    result = true;
                    ViewUtils.hideKeyboard(view);
                    // Search, done or Enter fires the pending search now instead of waiting out
                    // the delay. With nothing pending, for example after the search already ran,
                    // no request is repeated.
                    if (handler.hasMessages(ID_MESSAGE_SEARCH)) {
                        handler.removeMessages(ID_MESSAGE_SEARCH);
                        handler.sendEmptyMessage(ID_MESSAGE_SEARCH);
                    }
                }
                return result;
            }
        });

        // Destroying both loaders drops any search the loader manager kept from an earlier view,
        // so its result is not delivered into the adapters just created.
        getLoaderManager().destroyLoader(SearchUserLoader.ID);
        getLoaderManager().destroyLoader(SearchRecordsLoader.ID);

        // Applies selection, tint, adapter and title for the restored tab. It only acts if that
        // button is not already selected, and it may start a search when the field already holds a
        // query.
        onTabClick(currentTabId == R.id.search_tab_users ? tabUsersView : tabRecordsView);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle state) {
        super.onViewCreated(view, state);

        // Focus goes to the query field when the screen opens.
        queryView.requestFocusFromTouch();

        // This registration pairs with the unregister in onDestroyView, so retry events arrive
        // only while the views exist.
        EventBus.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // While resumed, the visualizer listener draws into this list; onPause detaches it.
        visualizerListener.setRecyclerView(listView);

        if (playbackService != null) {
            playbackService.registerBroadcastListener(playbackBroadcastListener);
            // Highlights the record currently playing, or clears the highlight with 0 when nothing
            // plays, since broadcasts were not received while paused.
            recordsAdapter.setCurrentItem(playbackService.isPlaying() ? playbackService.getPlayRecord().getId() : 0L);
            playbackService.addVisualizerListener(visualizerListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (playbackService != null) {
            playbackService.unregisterBroadcastListener(playbackBroadcastListener);
            playbackService.removeVisualizerListener(visualizerListener);
            // Leaving the screen pauses only playback started under this search screen's session
            // id; playback from other sessions continues.
            if (playbackService.getPlaybackSessionId() == Constants.SESSION_ID_SEARCH_RECORDS) {
                playbackService.pause();
            }
        }

        visualizerListener.setRecyclerView(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.unregister(this);

        if (unbinder != null) {
            unbinder.unbind();
        }

        // The adapters are dropped with the views and rebuilt in onCreateView. Removing the
        // message below stops a delayed search from touching unbound views.
        usersAdapter = null;
        recordsAdapter = null;

        handler.removeMessages(ID_MESSAGE_SEARCH);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Any exception from unbinding is ignored.
            getContext().unbindService(playbackServiceConnection);
        } catch (Exception e) {}
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == ID_MESSAGE_SEARCH) {
            String query = queryView.getText().toString();
            if (query.length() >= SEARCH_START_LENGTH) {
                if (currentTabId == R.id.search_tab_users) {
                    // A new query starts at page 1 for users and at the current time for records,
                    // unlike the scroll listener's follow-up pages.
                    requestActionWithInternet(SearchUserLoader.ID, SearchUserLoader.createArguments(query, 1, SEARCH_REQUEST_LIMIT));
                } else {
                    requestActionWithInternet(SearchRecordsLoader.ID, SearchRecordsLoader.createArguments(query, System.currentTimeMillis(), null, SEARCH_REQUEST_LIMIT, true));
                }
            } else {
                // Forgetting the queries lets a tab switch fetch again for a query typed anew.
                usersQuery = null;
                recordsQuery = null;
                usersAdapter.removeItems();
                recordsAdapter.removeItems();
                updateTabViews();
            }
            return true;
        }

        return super.handleMessage(message);
    }

    @Override
    protected void onInternetAvailable(int loaderId, Bundle arguments) {
        // Set before restartLoader so the scroll listener stops paging. restartLoader replaces any
        // running loader with the same id, so a newer query supersedes an older one.
        loading = true;
        showPreloader();

        getLoaderManager().restartLoader(loaderId, arguments, this);
    }

    @Override
    protected void onInternetRequestCancel(int loaderId, Bundle arguments) {
        // A declined or cancelled network request leaves the lists as they were; only the title
        // and empty message are refreshed.
        updateTabViews();
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int loaderId, @Nullable Bundle arguments) {
        switch (loaderId) {
            case SearchUserLoader.ID:
                return new SearchUserLoader(getContext(), arguments);
            case SearchRecordsLoader.ID:
                return new SearchRecordsLoader(getContext(), arguments);
        }
        // Only the two search loader ids are created; any other id throws.
        throw new IllegalArgumentException("Unsupported loader: " + loaderId);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, TaskLoaderResult result) {
        // Cleared even when the fragment is no longer valid, so a result that arrives after the
        // view went away does not block later paging.
        loading = false;

        if (isFragmentValid()) {
            hidePreloader();
            // The loader is destroyed once its result is taken, so a later view recreation does
            // not redeliver it. Validity is checked again before the views are touched.
            getLoaderManager().destroyLoader(loader.getId());
            if (!isFragmentValid()) {
                return;
            }

            if (result.isSuccess()) {
                switch (loader.getId()) {
                    case SearchUserLoader.ID: {
                        SearchUserLoader searchUserLoader = (SearchUserLoader) loader;
                        // The loader's own query and page are recorded, not the text field, since
                        // the user may have typed since the request started.
                        onUsersSearchComplete(searchUserLoader.getQuery(), searchUserLoader.getPage(), ((UsersPager) result.getData()).getItems());
                        break;
                    }
                    case SearchRecordsLoader.ID: {
                        SearchRecordsLoader searchRecordsLoader = (SearchRecordsLoader) loader;
                        onRecordsSearchComplete(searchRecordsLoader.getQuery(), (RecordsPager) result.getData());
                        break;
                    }
                }
            } else {
                // Failures go to the base error handling, which may offer a retry that comes back
                // as a DialogRetryEvent below.
                processLoaderError(loader, result);
            }
            updateTabViews();
        }
    }

    @Subscribe
    public void onDialogRetryClick(DialogRetryEvent event) {
        // Users retries (700) are handled by onDialogRetry.
        if (event.match(this)) {
            // Only records retries are restarted here, with the request's original arguments.
            if (event.getId() == SearchRecordsLoader.ID) {
                onInternetAvailable(event.getId(), event.getArguments());
            }
        }
    }

    @OnClick({R.id.search_tab_users, R.id.search_tab_records})
    public void onTabClick(View view) {
        // Clicking the tab already shown does nothing.
        if (!view.isSelected()) {
            currentTabId = view.getId();

            tabUsersView.setSelected(currentTabId == R.id.search_tab_users);
            tabUsersView.setColorFilter(currentTabId == R.id.search_tab_users ? selectedTabColor : unselectedTabColor, PorterDuff.Mode.SRC_IN);
            tabRecordsView.setSelected(currentTabId == R.id.search_tab_records);
            tabRecordsView.setColorFilter(currentTabId == R.id.search_tab_records ? selectedTabColor : unselectedTabColor, PorterDuff.Mode.SRC_IN);

            if (currentTabId == R.id.search_tab_users) {
                // The tab refetches only when the field holds at least two characters that differ
                // from the query this tab last loaded. If the tab already shows results for the
                // text in the field, it keeps its list and paging state.
                if (queryView.getText().length() >= SEARCH_START_LENGTH && !StringUtils.equals(queryView.getText(), usersQuery)) {
                    usersAdapter.removeItems();
                    handler.removeMessages(ID_MESSAGE_SEARCH);
                    handler.sendEmptyMessage(ID_MESSAGE_SEARCH);
                }
                listView.setAdapter(usersAdapter);
            } else {
                // Same rule for records, compared against recordsQuery.
                if (queryView.getText().length() >= SEARCH_START_LENGTH && !StringUtils.equals(queryView.getText(), recordsQuery)) {
                    recordsAdapter.removeItems();
                    handler.removeMessages(ID_MESSAGE_SEARCH);
                    handler.sendEmptyMessage(ID_MESSAGE_SEARCH);
                }
                listView.setAdapter(recordsAdapter);
            }

            updateTabViews();
        }
    }

    @OnClick(R.id.search_close)
    public void onCloseClick() {
        getActivity().finish();
    }

    @Subscribe
    public void onDialogRetry(DialogRetryEvent event) {
        // Matching on the users loader id limits this to users retries, which are restarted with
        // their original arguments.
        if (event.match(this, SearchUserLoader.ID)) {
            onInternetAvailable(event.getId(), event.getArguments());
        }
    }

    private void updateTabViews() {
        int titleId = currentTabId == R.id.search_tab_users ? R.string.search_user_title : R.string.search_records_title;
        titleView.setText(titleId);

        // The empty view shows when the current tab's adapter has no items. With an empty field it
        // shows the prompt text, otherwise the no-results text.
        boolean hasItems = 0 < (currentTabId == R.id.search_tab_users ? usersAdapter.getItemCount() : recordsAdapter.getItemCount());
        if (hasItems) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            if (currentTabId == R.id.search_tab_users) {
                emptyView.setText(queryView.getText().length() > 0 ? R.string.search_user_empty : R.string.search_user_message);
            } else {
                emptyView.setText(queryView.getText().length() > 0 ? R.string.search_records_empty : R.string.search_records_message);
            }
        }
    }

    private void onUsersSearchComplete(String query, int page, UserRef[] users) {
        usersQuery = query;
        usersPage = page;
        // A full page of 20 means more may exist.
        usersHasMore = users.length == SEARCH_REQUEST_LIMIT;

        // Page 1 is a new search, so it replaces the list and sends an analytics event; later
        // pages are appended.
        if (page == 1) {
            App.trackAnalyticsEvent("Search", "Trigger", "Users");
            usersAdapter.setItems(users);
        } else {
            usersAdapter.addItems(users);
        }
    }

    private void onRecordsSearchComplete(String query, RecordsPager recordsPager) {
        recordsQuery = query;
        recordsHasMore = recordsPager.getItems().length == SEARCH_REQUEST_LIMIT;

        // A page whose before value equals recordsLastTime continues the current list, because the
        // scroll listener sends recordsLastTime as before. A new search sends the current time,
        // which does not match, so the list is replaced and an analytics event is sent.
        if (recordsPager.getPage().getBefore() == recordsLastTime) {
            recordsAdapter.addItems(recordsPager.getItems());
        } else {
            App.trackAnalyticsEvent("Search", "Trigger", "Mics");
            recordsAdapter.setItems(recordsPager.getItems());
        }

        // recordsLastTime moves to the last item's createdAt; when the list is empty it keeps its
        // previous value.
        if (recordsAdapter.getItemCount() > 0) {
            recordsLastTime = recordsAdapter.getItem(recordsAdapter.getItemCount() - 1).getCreatedAt();
        }
    }

    private final ItemClickListener<UserRef> userItemClickListener = new ItemClickListener<UserRef>() {
        @Override
        public void onItemClick(RecyclerView.Adapter adapter, UserRef user, int position) {
            // The signed-in user's own entry opens their own channel screen; any other user opens
            // a channel screen with the UserRef passed as the "User" extra.
            if (user.getId() == Session.getUserId()) {
                Intent intent = new Intent(getContext(), MyChannelActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), UserChannelActivity.class);
                intent.putExtra("User", user);
                startActivity(intent);
            }
        }
    };

    private final SearchRecordsAdapter.ItemListener recordItemClickListener = new SearchRecordsAdapter.ItemListener() {
        @Override
        public void onItemClick(RecyclerView.Adapter adapter, Record record, int position) {
            // Taps do nothing until the service is connected.
            if (playbackService != null) {
                // Tapping the record already playing pauses it and clears the highlight. Otherwise
                // play is tried under the search session id, and the record is highlighted only if
                // play returns true.
                if (playbackService.isPlaying() && playbackService.getPlayRecord().getId() == record.getId()) {
                    playbackService.pause();
                    recordsAdapter.setCurrentItem(0L);
                } else if (playbackService.play(Constants.SESSION_ID_SEARCH_RECORDS, record, false, true)) {
                    recordsAdapter.setCurrentItem(record.getId());
                } else {
                    recordsAdapter.setCurrentItem(0L);
                }
            }
        }

        @Override
        public void onUserItemClick(SearchRecordsAdapter adapter, Record record, int position) {
            // Tapping a record's author opens that user's channel by the same rules as the users
            // list.
            userItemClickListener.onItemClick(null, record.getUser(), 0);
        }
    };

    /**
     * Non-null only while bound: null before onServiceConnected and after onServiceDisconnected.
     */
    private PlaybackService.PlaybackBinder playbackService;
    private final ServiceConnection playbackServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            playbackService = (PlaybackService.PlaybackBinder) binder;
            playbackService.registerBroadcastListener(playbackBroadcastListener);
            // If the connection arrives after onResume, onResume found no service, so the
            // highlight and visualizer are set up here instead.
            if (isResumed()) {
                recordsAdapter.setCurrentItem(playbackService.isPlaying() ? playbackService.getPlayRecord().getId() : 0L);
                playbackService.addVisualizerListener(visualizerListener);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (playbackService != null) {
                playbackService.unregisterBroadcastListener(playbackBroadcastListener);
                playbackService = null;
            }
        }
    };

    private final BaseMessagingService.BroadcastListener<PlaybackService.PlaybackMessage> playbackBroadcastListener = new BaseMessagingService.BroadcastListener<PlaybackService.PlaybackMessage>() {
        @Override
        public boolean onBroadcastMessage(PlaybackService.PlaybackMessage message) {
            // Broadcasts arriving after the views were unbound are declined with false.
            if (listView == null) {
                return false;
            }

            // Only the two start states carry a record to highlight; every other state clears the
            // highlight with 0.
            long recordId = 0;
            switch (message.state) {
                case PLAYER_START:
                case PLAYBACK_START:
                    recordId = message.recordId;
                    break;
            }

            recordsAdapter.setCurrentItem(recordId);
            return true;
        }
    };

    /**
     * Attached to the list and to the service only between onResume and onPause.
     */
    private final RecyclerAdapterVisualizerListener visualizerListener = new RecyclerAdapterVisualizerListener();
}

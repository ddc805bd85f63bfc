/*
 * Shows the users the logged-in user follows as a paged list and lets a row be removed. Feed pages
 * flow from requestNextItemsIfNeeded through requestActionWithInternet and onInternetAvailable
 * into the loaders. onLoadFinished then destroys each loader and hands feed data to
 * onUsersFeedLoaded. Removals use their own loader id, and their row leaves the adapter before the
 * request runs. When a user stops being followed, onUserChangesCheck removes the row and stores
 * the id in removedUserId, so filterRestoredItems strips it once from the next restored list.
 */
package com.drarafen.android.fragment;

import android.os.Bundle;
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
import com.drarafen.android.R;
import com.drarafen.android.Session;
import com.drarafen.android.adapter.BaseOptionsItemRecyclerAdapter;
import com.drarafen.android.adapter.MyChannelUsersAdapter;
import com.drarafen.android.loader.MyChannelFollowingDeleteLoader;
import com.drarafen.android.loader.MyChannelFollowingsFeedLoader;
import com.drarafen.android.model.UserRef;
import com.drarafen.android.model.UsersPager;
import com.drarafen.android.util.ModelUtils;

import java.util.Iterator;
import java.util.List;

public class MyChannelFollowingsFragment extends BaseMyChannelUsersFragment {

    /**
     * Id dropped by onUserChangesCheck. Zero means there is nothing to filter, and
     * filterRestoredItems resets it after one use.
     */
    private long removedUserId;
    /**
     * Page number taken from the last loaded UsersPager. The next feed request asks for page + 1
     * while rows exist.
     */
    private int page;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so paging resumes from the same page after recreation.
        outState.putInt("page", page);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Stays 0 on a fresh start, which is fine because an empty adapter requests page 1.
        if (savedInstanceState != null) page = savedInstanceState.getInt("page");
        emptyView.setText(R.string.my_channel_followings_empty);
        return view;
    }

    @Override
    protected BaseOptionsItemRecyclerAdapter<UserRef> createAdapter(@NonNull LayoutInflater inflater) {
        return new MyChannelUsersAdapter(inflater, this, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView, so onDialogRetryClick only runs while
        // listView and emptyView exist.
        EventBus.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Also reached from onDialogRetryClick. Arguments already carrying the "removed" flag skip the
     * removal, so retrying with them does not take out a second row.
     */
    @Override
    protected void onInternetAvailable(int id, Bundle arguments) {
        // A removal drops the row once, before its first request runs. If the request is
        // cancelled, onInternetRequestCancel re-binds that position.
        if (id == MyChannelFollowingDeleteLoader.ID && !arguments.getBoolean("removed")) {
            arguments.putBoolean("removed", true);
            ((MyChannelUsersAdapter) listView.getAdapter()).removeItem(MyChannelFollowingDeleteLoader.getItemPosition(arguments));
            emptyView.setVisibility(listView.getAdapter().getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
        // The subloader indicator is shown only for a next feed page over existing rows. A first
        // page and a removal show the full preloader.
        if (id == MyChannelFollowingsFeedLoader.ID && listView.getAdapter().getItemCount() > 0) {
            subloaderView.setVisibility(View.VISIBLE);
        } else {
            showPreloader();
        }
        // A removal gets a new loader with its own arguments even while an earlier one still runs.
        if (id == MyChannelFollowingDeleteLoader.ID) {
            getLoaderManager().restartLoader(id, arguments, this);
        } else {
            getLoaderManager().initLoader(id, arguments, this);
        }
    }

    @Override
    protected void onInternetRequestCancel(int id, Bundle arguments) {
        if (id == MyChannelFollowingDeleteLoader.ID) {
            // Uses the position stored at click time in the arguments.
            listView.getAdapter().notifyItemChanged(MyChannelFollowingDeleteLoader.getItemPosition(arguments));
        }
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        switch (id) {
            case MyChannelFollowingsFeedLoader.ID:
                return new MyChannelFollowingsFeedLoader(getContext(), args);
            case MyChannelFollowingDeleteLoader.ID:
                return new MyChannelFollowingDeleteLoader(getContext(), args);
            default:
                // Only the two ids above are requested by this fragment.
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<TaskLoaderResult> loader, TaskLoaderResult result) {
        // A late result for a fragment that is no longer valid is ignored, and its loader is kept.
        if (!isFragmentValid()) {
            return;
        }
        hidePreloader();
        subloaderView.setVisibility(View.GONE);
        // Destroyed after every result so the next initLoader builds a new loader with new
        // arguments instead of returning this result again.
        getLoaderManager().destroyLoader(loader.getId());
        if (result.isSuccess()) {
            // A successful removal carries nothing to apply, because the row is already gone.
            if (loader.getId() == MyChannelFollowingsFeedLoader.ID) {
                onUsersFeedLoaded((UsersPager) result.getData());
            }
        } else {
            // Errors from either loader go to the inherited handling.
            processLoaderError(loader, result);
        }
    }

    @Override
    public void onItemRemoveClick(RecyclerView.Adapter adapter, UserRef item, int position) {
        // The user id and the adapter position travel together. The position drives both the early
        // row removal and the re-bind on cancel.
        requestActionWithInternet(MyChannelFollowingDeleteLoader.ID, MyChannelFollowingDeleteLoader.createArguments(item.getId(), position));
    }

    @Override
    protected void onUserChangesCheck(long userId) {
        if (listView == null) { // not initialized yet
            getLoaderManager().destroyLoader(MyChannelFollowingsFeedLoader.ID);
            // Before the view exists, any feed loader is discarded and page 1 is requested fresh.
            requestActionWithInternet(MyChannelFollowingsFeedLoader.ID, MyChannelFollowingsFeedLoader.createArguments(Session.getUser().getId(), 1, REQUEST_ITEMS_COUNT));
            return;
        }
        MyChannelUsersAdapter adapter = (MyChannelUsersAdapter) listView.getAdapter();
        // Scans from the end and stops at the first match.
        for (int i = adapter.getItemCount() - 1; i >= 0; i--) {
            if (adapter.getItem(i).getId() == userId) {
                // A user who is still followed is only redrawn. Otherwise the row goes, and its id
                // is remembered for filterRestoredItems.
                if (ModelUtils.isFollowedByMe(adapter.getItem(i))) {
                    adapter.notifyItemChanged(i);
                } else {
                    adapter.removeItem(i);
                    removedUserId = userId;
                    // Stops a feed page still loading from being delivered into the list after the
                    // removal.
                    getLoaderManager().destroyLoader(MyChannelFollowingsFeedLoader.ID);
                    emptyView.setVisibility(listView.getAdapter().getItemCount() == 0 ? View.VISIBLE : View.GONE);
                }
                break;
            }
        }
    }

    @Subscribe
    public void onDialogRetryClick(DialogRetryEvent event) {
        // Only retries matched to this fragment with one of its two loader ids are replayed.
        if (event.match(this)) {
            switch (event.getId()) {
                case MyChannelFollowingsFeedLoader.ID:
                case MyChannelFollowingDeleteLoader.ID:
                    onInternetAvailable(event.getId(), event.getArguments());
                    break;
            }
        }
    }

    private void onUsersFeedLoaded(UsersPager users) {
        page = users.getPage().getPage();
        MyChannelUsersAdapter adapter = (MyChannelUsersAdapter) listView.getAdapter();
        // Page 1 replaces the list, and later pages append. After pages 1 and 2, for example, the
        // next request asks for 3.
        if (page == 1) {
            adapter.setItems(users.getItems());
        } else {
            adapter.addItems(users.getItems());
        }
        emptyView.setVisibility(listView.getAdapter().getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void requestNextItemsIfNeeded() {
        if (!Session.isLogged()) {
            return;
        }
        Loader loader = getLoaderManager().getLoader(MyChannelFollowingsFeedLoader.ID);
        // Skips the request while a feed page is already loading, which avoids duplicates.
        if (loader != null && loader.isStarted()) {
            return;
        }
        // An empty list restarts at page 1 even if page is larger, as after removing every row.
        int nextPage = listView.getAdapter().getItemCount() == 0 ? 1 : page + 1;
        requestActionWithInternet(MyChannelFollowingsFeedLoader.ID, MyChannelFollowingsFeedLoader.createArguments(Session.getUser().getId(), nextPage, REQUEST_ITEMS_COUNT));
    }

    @Override
    protected List<UserRef> filterRestoredItems(List<UserRef> items) {
        if (removedUserId != 0) {
            Iterator<UserRef> it = items.iterator();
            while (it.hasNext()) {
                if (it.next().getId() == removedUserId) {
                    it.remove();
                }
            }
            // Cleared so later restores keep all items.
            removedUserId = 0;
        }
        return items;
    }

}

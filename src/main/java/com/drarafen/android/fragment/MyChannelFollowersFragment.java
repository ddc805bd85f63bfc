/*
 * Shows the logged-in user's followers as a paged, read-only list. requestNextItemsIfNeeded picks
 * the next page and hands a request to requestActionWithInternet. onInternetAvailable then starts
 * the feed loader, and onLoadFinished destroys it and passes the result to onUsersFeedLoaded. No
 * row is ever removed here: onItemRemoveClick does nothing, and a user change only redraws the
 * list.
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
import com.drarafen.android.loader.MyChannelFollowersFeedLoader;
import com.drarafen.android.model.UserRef;
import com.drarafen.android.model.UsersPager;

public class MyChannelFollowersFragment extends BaseMyChannelUsersFragment {

    /**
     * Page number reported by the last loaded UsersPager. The next request asks for page + 1 while
     * the list has rows, and the value is saved under "page".
     */
    private int page;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page", page);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Restored only on recreation. At 0, an empty adapter still asks for page 1.
        if (savedInstanceState != null) page = savedInstanceState.getInt("page");
        emptyView.setText(R.string.my_channel_followers_empty);
        return view;
    }

    @Override
    protected BaseOptionsItemRecyclerAdapter<UserRef> createAdapter(@NonNull LayoutInflater inflater) {
        // Same adapter as the other user lists, but with the flag set to false.
        return new MyChannelUsersAdapter(inflater, this, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with unregister in onDestroyView, so retries arrive only while the list views
        // that onInternetAvailable uses exist.
        EventBus.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.unregister(this);
    }

    @Override
    protected void onInternetAvailable(int id, Bundle arguments) {
        // A next page with rows already shown gets the small subloader indicator. A first page
        // gets the full preloader.
        if (id == MyChannelFollowersFeedLoader.ID && listView.getAdapter().getItemCount() > 0) {
            subloaderView.setVisibility(View.VISIBLE);
        } else {
            showPreloader();
        }
        // initLoader reuses a loader that still exists for this id. onLoadFinished destroys it
        // after each result, so each page builds a new one.
        getLoaderManager().initLoader(id, arguments, this);
    }

    @Override
    protected void onInternetRequestCancel(int id, Bundle arguments) {
        // nothing to do
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        switch (id) {
            case MyChannelFollowersFeedLoader.ID:
                return new MyChannelFollowersFeedLoader(getContext(), args);
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<TaskLoaderResult> loader, TaskLoaderResult result) {
        // Results reaching a fragment that is no longer valid are dropped, and the loader is not
        // destroyed.
        if (!isFragmentValid()) {
            return;
        }
        hidePreloader();
        subloaderView.setVisibility(View.GONE);
        // Destroyed after every result so the next request gets new arguments and
        // requestNextItemsIfNeeded sees no started loader.
        getLoaderManager().destroyLoader(loader.getId());
        if (result.isSuccess()) {
            onUsersFeedLoaded((UsersPager) result.getData());
        } else {
            processLoaderError(loader, result);
        }
    }

    @Override
    protected void onUserChangesCheck(long userId) {
        if (listView != null) {
            // A user change redraws every row instead of searching for the changed user, since no
            // row is removed here.
            listView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onItemRemoveClick(RecyclerView.Adapter adapter, UserRef item, int position) {}

    @Subscribe
    public void onDialogRetryClick(DialogRetryEvent event) {
        // Only retries for this fragment's feed loader id are taken.
        if (event.match(this, MyChannelFollowersFeedLoader.ID)) {
            onInternetAvailable(event.getId(), event.getArguments());
        }
    }

    private void onUsersFeedLoaded(UsersPager users) {
        page = users.getPage().getPage();
        MyChannelUsersAdapter adapter = (MyChannelUsersAdapter) listView.getAdapter();
        // Page 1 replaces the list, and any later page appends to it.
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
        Loader loader = getLoaderManager().getLoader(MyChannelFollowersFeedLoader.ID);
        // A started loader means a page is already in flight, so a duplicate request is skipped.
        if (loader != null && loader.isStarted()) {
            return;
        }
        // An empty list always restarts at page 1. Otherwise it continues from the last reported
        // page, for example from 2 to 3.
        int nextPage = listView.getAdapter().getItemCount() == 0 ? 1 : page + 1;
        requestActionWithInternet(MyChannelFollowersFeedLoader.ID, MyChannelFollowersFeedLoader.createArguments(Session.getUser().getId(), nextPage, REQUEST_ITEMS_COUNT));
    }

}

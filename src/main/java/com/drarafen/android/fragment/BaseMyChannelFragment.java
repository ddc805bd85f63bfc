/*
 * Base for the "my channel" lists: a RecyclerView of parcelable items, loaded page by page as the
 * user scrolls, with item swipe handling. Subclasses supply the adapter and the page request. This
 * class binds the views, restores saved items, loads the first page on resume when the list is
 * empty, and calls requestNextItemsIfNeeded as scrolling nears the end. Items are saved from the
 * adapter into the instance state and passed through filterRestoredItems before they are shown
 * again.
 */
package com.drarafen.android.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.loopeer.itemtouchhelperextension.ItemTouchHelperExtension;
import com.drarafen.android.R;
import com.drarafen.android.adapter.BaseOptionsItemRecyclerAdapter;

import java.util.List;

public abstract class BaseMyChannelFragment<ITEM extends Parcelable> extends BaseLoaderFragment {

	/**
	 * Page size: scroll paging starts only once at least this many items are loaded.
	 */
	protected static final int REQUEST_ITEMS_COUNT = 20;
	/**
	 * The next page is requested when the last visible item is within this many positions of the
	 * end.
	 */
	protected static final int PRELOAD_ITEMS_SIZE = 5;

	@BindView(R.id.my_channel_items) public RecyclerView listView;
	@BindView(R.id.my_channel_items_empty) public TextView emptyView;
	@BindView(R.id.my_channel_items_subloader) public View subloaderView;

	/**
	 * Returned by ButterKnife.bind and released in onDestroyView, which also sets the bound view
	 * fields to null.
	 */
	private Unbinder binder;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// listView is null after unbind, so items are saved only while the view is bound.
		if(listView != null) {
			outState.putParcelableArrayList("items", ((BaseOptionsItemRecyclerAdapter) listView.getAdapter()).getItems());
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View fragmentLayout = inflater.inflate(R.layout.my_channel_items, container, false);
		binder = ButterKnife.bind(BaseMyChannelFragment.this, fragmentLayout);

		final BaseOptionsItemRecyclerAdapter<ITEM> adapter = createAdapter(inflater);
		if(savedInstanceState != null && savedInstanceState.containsKey("items")) {
			List<ITEM> items = savedInstanceState.getParcelableArrayList("items");
			// A subclass may drop or replace restored items here before they reach the adapter;
			// the default keeps them all.
			items = filterRestoredItems(items);
			adapter.addItems(items);
		}

		listView.setLayoutManager(new LinearLayoutManager(getContext()));
		listView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			// Starts true, so the first time the count reaches a full page it is only recorded as
			// the baseline.
			private boolean loading = true;
			private int previousTotal = 0;

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				int totalItemCount = recyclerView.getLayoutManager().getItemCount();
				// With less than one full page loaded, scrolling triggers no paging; the first page
				// comes from onResume.
				if(totalItemCount < REQUEST_ITEMS_COUNT) {
					return;
				}

				// A grown item count means the last requested page has arrived, so another request
				// is allowed.
				if(loading && totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
				}
				if(!loading) {
					LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
					int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
					int visibleItemCount = recyclerView.getChildCount();
					// Example: 20 items, 8 on screen, first visible position 7: 20 - 8 = 12 <= 7 +
					// 5, so the next page is requested, and loading stays true until the count
					// exceeds 20.
					if(totalItemCount - visibleItemCount <= (firstVisibleItem + PRELOAD_ITEMS_SIZE)) {
						loading = true;
						requestNextItemsIfNeeded();
					}
				}
			}

		});

		listView.setAdapter(adapter);

		// Swipe gestures go to the adapter's swipe listener.
		ItemTouchHelperExtension touchListenerExtension = new ItemTouchHelperExtension(adapter.getItemSwipeListener());
		touchListenerExtension.attachToRecyclerView(listView);
		listView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if(RecyclerView.SCROLL_STATE_DRAGGING == newState) {
					// Starting a new drag closes any item whose options are open.
					adapter.getItemSwipeListener().closeOpened();
				}
			}

		});

		return fragmentLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(binder != null) {
			binder.unbind();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, but requestLoadItemsAtStart requests only when the adapter is
		// empty, such as on first show or when nothing was restored.
		requestLoadItemsAtStart();
	}

	protected void requestLoadItemsAtStart() {
		if (listView.getAdapter().getItemCount() == 0) {
			requestNextItemsIfNeeded();
		}
	}

	protected abstract BaseOptionsItemRecyclerAdapter<ITEM> createAdapter(@NonNull LayoutInflater inflater);
	/**
	 * Called for the first page and each time scrolling nears the end of the list.
	 */
	protected abstract void requestNextItemsIfNeeded();


	protected List<ITEM> filterRestoredItems(List<ITEM> items) { return items; }

}

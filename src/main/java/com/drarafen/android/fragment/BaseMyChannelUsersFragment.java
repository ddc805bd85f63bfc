/*
 * Base for channel lists of users that opens a tapped user's channel and, when that screen
 * returns, asks the subclass to re-check that user. onItemClick records the user id and starts
 * UserChannelActivity for a result. onActivityResult matches the request code and passes the
 * stored id to onUserChangesCheck. The id is kept in the instance state, so it outlasts recreation
 * while the channel is open.
 */
package com.drarafen.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.drarafen.android.activity.UserChannelActivity;
import com.drarafen.android.adapter.ItemEventsListener;
import com.drarafen.android.model.UserRef;

public abstract class BaseMyChannelUsersFragment extends BaseMyChannelFragment<UserRef> implements ItemEventsListener<UserRef> {

	private static final int ID_REQUEST_USER_CHANNEL = 2345;

	/**
	 * Id of the last user opened; it is read on return because the result intent is not used.
	 */
	private long openedUserId;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("openedUserId", openedUserId);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null) {
			openedUserId = savedInstanceState.getLong("openedUserId");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == ID_REQUEST_USER_CHANNEL) {
			// Runs whatever the result code is, including a cancelled return.
			onUserChangesCheck(openedUserId);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(RecyclerView.Adapter adapter, UserRef item, int position) {
		openedUserId = item.getId();

		Intent channelActivity = new Intent(getActivity(), UserChannelActivity.class);
		channelActivity.putExtra("User", item);
		startActivityForResult(channelActivity, ID_REQUEST_USER_CHANNEL);
	}

	protected abstract void onUserChangesCheck(long userId);

}

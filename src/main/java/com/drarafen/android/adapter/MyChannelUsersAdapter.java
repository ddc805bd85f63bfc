/*
 * Lists channel users as swipeable rows showing a name, a picture and a fan marker, and forwards
 * taps to one event listener. Each row's content view and remove button share a single click
 * listener, which finds the holder through the view's tag and then reports a content tap as an
 * item click and a remove tap as a remove click. When the adapter is built as non-removable, rows
 * get no swipe direction, so the delete panel can't be revealed.
 */
package com.drarafen.android.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarafen.android.R;
import com.drarafen.android.model.UserRef;
import com.drarafen.android.util.ModelUtils;

public class MyChannelUsersAdapter extends BaseOptionsItemRecyclerAdapter<UserRef>
{
	private final LayoutInflater inflater;
	private final ItemEventsListener<UserRef> itemEventListener;
	/**
	 * Passed to each holder, where it decides whether left swipes are allowed.
	 */
	private final boolean removable;

	private final View.OnClickListener itemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			// Relies on each clicked view being tagged with its holder in onCreateViewHolder.
			final UserViewHolder holder = (UserViewHolder) v.getTag();
			final int position = holder.getAdapterPosition();
			// A row being removed, or shown before the list's next layout, has no position.
			if (position == RecyclerView.NO_POSITION) {
				return;
			}
			final UserRef user = getItem(position);
			switch (v.getId()) {
				case R.id.my_channel_users_item_remove:
					itemEventListener.onItemRemoveClick(MyChannelUsersAdapter.this, user, position);
					break;
				case R.id.my_channel_users_item_content:
					itemEventListener.onItemClick(MyChannelUsersAdapter.this, user, position);
					break;
			}
		}
	};

	public static class UserViewHolder extends BaseOptionsItemRecyclerAdapter.OptionsViewHolder
	{
		private final boolean removable;
		@BindView(R.id.my_channel_users_item_pic) public ImageView picView;
		@BindView(R.id.my_channel_users_item_fan_overlay) public View fanOverlayView;
		@BindView(R.id.my_channel_users_item_title) public TextView titleView;

		@BindView(R.id.my_channel_users_item_content) public View contentView;
		@BindView(R.id.my_channel_users_item_right_options) public View deleteContentView;
		@BindView(R.id.my_channel_users_item_remove) public View removeView;

		public UserViewHolder(View itemView, boolean removable) {
			super(itemView);
			this.removable = removable;
			ButterKnife.bind(this, itemView);
		}

		@Override
		public int getOptionsDirections() {
			// Only LEFT is offered, which matches getOptionsView, the only side that has a panel.
			return (removable) ? ItemTouchHelper.LEFT : 0;
		}

		@Override
		public View getOptionsView(int direction) {
			return (direction == ItemTouchHelper.LEFT) ? deleteContentView : null;
		}

		@Override
		public View getFrontView() {
			return contentView;
		}
	}

	//region Adapter methods
	@NonNull
	@Override
	public OptionsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Listeners and tags are set once per holder, not on every bind, because the shared
		// listener reads the current row from the holder's adapter position.
		UserViewHolder holder = new UserViewHolder(inflater.inflate(R.layout.my_channel_users_item, parent, false), removable);
		holder.contentView.setOnClickListener(this.itemClickListener);
		holder.contentView.setTag(holder);
		holder.removeView.setOnClickListener(this.itemClickListener);
		holder.removeView.setTag(holder);
		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull final OptionsViewHolder optionsViewHolder, final int position) {
		final UserViewHolder holder = (UserViewHolder) optionsViewHolder;
		final UserRef user = getItem(position);
		holder.titleView.setText(user.getUsername());
		ImageLoader.getInstance().displayImage(user.getImageUrl(), holder.picView);
		// Set both ways on every bind, so a recycled row never keeps the previous user's fan
		// marker.
		holder.fanOverlayView.setVisibility(ModelUtils.isFannedByMe(user) ? View.VISIBLE : View.GONE);
	}
//endregion

	public MyChannelUsersAdapter(LayoutInflater inflater, ItemEventsListener<UserRef> itemEventListener, boolean removable) {
		this.inflater = inflater;
		this.itemEventListener = itemEventListener;
		this.removable = removable;
	}
}

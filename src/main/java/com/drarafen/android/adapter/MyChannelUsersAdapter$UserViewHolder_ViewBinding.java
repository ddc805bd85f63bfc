/*
 * Binds a MyChannelUsersAdapter.UserViewHolder's fields to the views in its row layout, and unbind
 * later clears them. Every lookup is required, so an id missing from the layout makes binding fail
 * at once instead of leaving a null field.
 */
package com.drarafen.android.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarafen.android.R;

public class MyChannelUsersAdapter$UserViewHolder_ViewBinding implements Unbinder
{
	/**
	 * Becomes null after unbind, which is how a repeated unbind is detected.
	 */
	private MyChannelUsersAdapter.UserViewHolder target;

	@UiThread
	public MyChannelUsersAdapter$UserViewHolder_ViewBinding(MyChannelUsersAdapter.UserViewHolder target, View source) {
		this.target = target;

		target.deleteContentView = Utils.findRequiredView(source, R.id.my_channel_users_item_right_options, "field 'deleteContentView'");
		target.removeView = Utils.findRequiredView(source, R.id.my_channel_users_item_remove, "field 'removeView'");
		target.picView = Utils.findRequiredViewAsType(source, R.id.my_channel_users_item_pic, "field 'picView'", ImageView.class);
		target.fanOverlayView = Utils.findRequiredView(source, R.id.my_channel_users_item_fan_overlay, "field 'fanOverlayView'");
		target.titleView = Utils.findRequiredViewAsType(source, R.id.my_channel_users_item_title, "field 'titleView'", TextView.class);
		target.contentView = Utils.findRequiredView(source, R.id.my_channel_users_item_content, "field 'contentView'");
	}

	@Override
	@CallSuper
	public void unbind() {
		// A second unbind throws, because the first call clears target; nulling the fields lets
		// the holder drop its view references.
		MyChannelUsersAdapter.UserViewHolder target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.deleteContentView = null;
		target.removeView = null;
		target.picView = null;
		target.fanOverlayView = null;
		target.titleView = null;
		target.contentView = null;
	}
}

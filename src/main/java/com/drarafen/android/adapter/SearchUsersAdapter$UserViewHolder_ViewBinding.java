/*
 * Binds the four views of one user row to the fields of SearchUsersAdapter.UserViewHolder, and
 * clears them in unbind. A lookup throws an exception naming the field if the layout lacks the id
 * or the view has another type. unbind throws if it is called a second time.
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

public class SearchUsersAdapter$UserViewHolder_ViewBinding implements Unbinder {
  private SearchUsersAdapter.UserViewHolder target;

  @UiThread
  public SearchUsersAdapter$UserViewHolder_ViewBinding(SearchUsersAdapter.UserViewHolder target,
      View source) {
    this.target = target;

    // contentView and fanOverlayView are held as plain View, so only their presence is checked.
    target.contentView = Utils.findRequiredView(source, R.id.my_channel_users_item_content, "field 'contentView'");
    target.picView = Utils.findRequiredViewAsType(source, R.id.my_channel_users_item_pic, "field 'picView'", ImageView.class);
    target.fanOverlayView = Utils.findRequiredView(source, R.id.my_channel_users_item_fan_overlay, "field 'fanOverlayView'");
    target.titleView = Utils.findRequiredViewAsType(source, R.id.my_channel_users_item_title, "field 'titleView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchUsersAdapter.UserViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentView = null;
    target.picView = null;
    target.fanOverlayView = null;
    target.titleView = null;
  }
}

/*
 * Connects UserChannelFragment's view fields and click handlers to an inflated view tree, and
 * later cuts them loose again. The constructor looks up each required view by id and assigns it to
 * the fragment's field; for the four clickable views it also keeps its own reference and installs
 * a DebouncingOnClickListener that forwards to the fragment's handler. unbind may run only once:
 * it nulls the fragment's fields and removes the listeners, and a second call throws.
 */
package com.drarafen.android.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarafen.android.R;

public class UserChannelFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, which marks the binding as cleared.
   */
  private UserChannelFragment target;

  /**
   * Each clickable view is kept here so unbind can detach its listener; the close and chat views
   * have no fragment field, so these are their only references.
   */
  private View view2131296693;

  private View view2131296692;

  private View view2131296691;

  private View view2131296685;

  @UiThread
  public UserChannelFragment_ViewBinding(final UserChannelFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is missing, and the description string names the field and
    // method in that failure.
    view = Utils.findRequiredView(source, R.id.user_channel_menu_follow, "field 'followView' and method 'onFollowClick'");
    target.followView = view;
    view2131296693 = view;
    // The debouncing listener suppresses rapid repeat clicks, so one tap cannot start two follow
    // actions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollowClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_channel_menu_fan, "field 'fanView' and method 'onFanClick'");
    target.fanView = view;
    view2131296692 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFanClick();
      }
    });
    // The AsType variant also checks that the view is of the given class before assigning it.
    target.picView = Utils.findRequiredViewAsType(source, R.id.user_channel_profile_pic, "field 'picView'", ImageView.class);
    target.fanOverlayView = Utils.findRequiredView(source, R.id.user_channel_profile_fan_overlay, "field 'fanOverlayView'");
    target.nameView = Utils.findRequiredViewAsType(source, R.id.user_channel_profile_name, "field 'nameView'", TextView.class);
    target.followersCountView = Utils.findRequiredViewAsType(source, R.id.user_channel_followers_count, "field 'followersCountView'", TextView.class);
    target.followingCountView = Utils.findRequiredViewAsType(source, R.id.user_channel_following_count, "field 'followingCountView'", TextView.class);
    target.recordsCountView = Utils.findRequiredViewAsType(source, R.id.user_channel_records_count, "field 'recordsCountView'", TextView.class);
    target.listensCountView = Utils.findRequiredViewAsType(source, R.id.user_channel_listens_count, "field 'listensCountView'", TextView.class);
    target.likesCountView = Utils.findRequiredViewAsType(source, R.id.user_channel_likes_count, "field 'likesCountView'", TextView.class);
    // Close and chat bind only a method, so no fragment field is set.
    view = Utils.findRequiredView(source, R.id.user_channel_menu_close, "method 'onCloseClick'");
    view2131296691 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_channel_chat, "method 'onOpenChatClick'");
    view2131296685 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenChatClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserChannelFragment target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.followView = null;
    target.fanView = null;
    target.picView = null;
    target.fanOverlayView = null;
    target.nameView = null;
    target.followersCountView = null;
    target.followingCountView = null;
    target.recordsCountView = null;
    target.listensCountView = null;
    target.likesCountView = null;

    // Removing the listeners stops the views from keeping a reference to the fragment through the
    // click handlers.
    view2131296693.setOnClickListener(null);
    view2131296693 = null;
    view2131296692.setOnClickListener(null);
    view2131296692 = null;
    view2131296691.setOnClickListener(null);
    view2131296691 = null;
    view2131296685.setOnClickListener(null);
    view2131296685 = null;
  }
}

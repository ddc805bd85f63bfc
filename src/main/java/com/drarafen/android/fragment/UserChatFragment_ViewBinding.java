/*
 * Connects UserChatFragment's view fields and click handlers to the views under a given root, and
 * undoes this in unbind. The constructor looks up each required view by id, casts it to the
 * field's type, and attaches click listeners that call the fragment's profile, close and recording
 * methods; the recording view also gets a long-click listener. unbind clears the fields and
 * listeners, and it can run only once.
 */
package com.drarafen.android.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarafen.android.R;

public class UserChatFragment_ViewBinding implements Unbinder {
  private UserChatFragment target;

  /**
   * The clickable views are kept so that unbind can detach their listeners.
   */
  private View profileClickView;
  private View closeClickView;
  private View recordingClickView;

  @UiThread
  public UserChatFragment_ViewBinding(final UserChatFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description when the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.user_chat_profile_pic, "field 'picView' and method 'onProfileClick'");
    target.picView = Utils.castView(view, R.id.user_chat_profile_pic, "field 'picView'", ImageView.class);
    profileClickView = view;
    // The debouncing listener drops repeated clicks that arrive before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProfileClick();
      }
    });
    target.nameView = Utils.findRequiredViewAsType(source, R.id.user_chat_profile_name, "field 'nameView'", TextView.class);
    target.preloaderView = Utils.findRequiredView(source, R.id.preloader, "field 'preloaderView'");
    target.emptyView = Utils.findRequiredView(source, R.id.super_chat_items_empty, "field 'emptyView'");
    target.itemsView = Utils.findRequiredViewAsType(source, R.id.super_chat_items, "field 'itemsView'", RecyclerView.class);
    target.itemsContentView = Utils.findRequiredViewAsType(source, R.id.super_chat_items_content, "field 'itemsContentView'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.super_chat_menu_close, "method 'onCloseClick'");
    closeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_chat_recording, "method 'onRecordingClick' and method 'onLongRecordingClick'");
    recordingClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecordingClick();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        // The fragment's return value is passed through; true consumes the long press.
        return target.onLongRecordingClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserChatFragment target = this.target;
    // A second call throws, since the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment checks preloaderView for null to detect that its views are unbound.
    target.picView = null;
    target.nameView = null;
    target.preloaderView = null;
    target.emptyView = null;
    target.itemsView = null;
    target.itemsContentView = null;

    profileClickView.setOnClickListener(null);
    profileClickView = null;
    closeClickView.setOnClickListener(null);
    closeClickView = null;
    recordingClickView.setOnClickListener(null);
    recordingClickView.setOnLongClickListener(null);
    recordingClickView = null;
  }
}

/*
 * Binds the fifteen views of one chat-record row to the fields of
 * UserChatAdapter.RecordViewHolder, and clears them in unbind. These views are the two option
 * panels, the remove and share buttons, the visualizer, the status and new markers, the picture,
 * the text fields and the content view. A lookup throws an exception naming the field if the row
 * lacks the id or the view has another type. unbind throws on a second call.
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
import com.drarafen.android.view.AudioVisualizerView;

public class UserChatAdapter$RecordViewHolder_ViewBinding implements Unbinder {
  private UserChatAdapter.RecordViewHolder target;

  @UiThread
  public UserChatAdapter$RecordViewHolder_ViewBinding(UserChatAdapter.RecordViewHolder target,
      View source) {
    this.target = target;

    // The option panels and their buttons are held as plain View, so only their presence is
    // checked.
    target.leftOptionsView = Utils.findRequiredView(source, R.id.user_chat_item_left_options, "field 'leftOptionsView'");
    target.rightOptionsView = Utils.findRequiredView(source, R.id.user_chat_item_right_options, "field 'rightOptionsView'");
    target.removeView = Utils.findRequiredView(source, R.id.user_chat_item_remove, "field 'removeView'");
    target.shareView = Utils.findRequiredView(source, R.id.user_chat_item_share, "field 'shareView'");
    // The visualizer is found under the id user_chat_item_share_visualizer and must be an
    // AudioVisualizerView.
    target.visualizerView = Utils.findRequiredViewAsType(source, R.id.user_chat_item_share_visualizer, "field 'visualizerView'", AudioVisualizerView.class);
    target.statusView = Utils.findRequiredView(source, R.id.user_chat_item_status, "field 'statusView'");
    target.picView = Utils.findRequiredViewAsType(source, R.id.user_chat_item_pic, "field 'picView'", ImageView.class);
    target.newView = Utils.findRequiredView(source, R.id.user_chat_item_new, "field 'newView'");
    target.titleView = Utils.findRequiredViewAsType(source, R.id.user_chat_item_title, "field 'titleView'", TextView.class);
    target.locationView = Utils.findRequiredViewAsType(source, R.id.user_chat_item_location, "field 'locationView'", TextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.user_chat_item_time, "field 'timeView'", TextView.class);
    target.listensView = Utils.findRequiredViewAsType(source, R.id.user_chat_item_listens, "field 'listensView'", TextView.class);
    target.likesView = Utils.findRequiredViewAsType(source, R.id.user_chat_item_likes, "field 'likesView'", TextView.class);
    target.redropsView = Utils.findRequiredViewAsType(source, R.id.user_chat_item_redrops, "field 'redropsView'", TextView.class);
    target.contentView = Utils.findRequiredView(source, R.id.user_chat_item_content, "field 'contentView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    UserChatAdapter.RecordViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so the guard above trips on any later call.
    this.target = null;

    target.leftOptionsView = null;
    target.rightOptionsView = null;
    target.removeView = null;
    target.shareView = null;
    target.visualizerView = null;
    target.statusView = null;
    target.picView = null;
    target.newView = null;
    target.titleView = null;
    target.locationView = null;
    target.timeView = null;
    target.listensView = null;
    target.likesView = null;
    target.redropsView = null;
    target.contentView = null;
  }
}

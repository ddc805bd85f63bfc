/*
 * Binds the views of a record row's holder to its fields and later clears them, through the
 * butterknife Unbinder interface. The constructor looks up each view in the row by its id and
 * stores it on the holder; a later unbind() sets every field back to null. A view that is missing
 * from the layout, or has the wrong type, makes the lookup throw, so the layout must contain every
 * id used here.
 */
package com.drarafen.android.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarafen.android.R;
import com.drarafen.android.view.AudioVisualizerView;

public class UserRecordsAdapter$RecordViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled and cleared; null once unbind() has run, which marks the
   * binding as used up.
   */
  private UserRecordsAdapter.RecordViewHolder target;

  @UiThread
  public UserRecordsAdapter$RecordViewHolder_ViewBinding(UserRecordsAdapter.RecordViewHolder target,
      View source) {
    this.target = target;

    // findRequiredView throws if the id is absent from source; the quoted text names the field in
    // that error message.
    target.leftOptionsView = Utils.findRequiredView(source, R.id.my_channel_records_item_left_options, "field 'leftOptionsView'");
    target.rightOptionsView = Utils.findRequiredView(source, R.id.my_channel_records_item_right_options, "field 'rightOptionsView'");
    target.removeView = Utils.findRequiredView(source, R.id.my_channel_records_item_remove, "field 'removeView'");
    target.shareView = Utils.findRequiredView(source, R.id.my_channel_records_item_share, "field 'shareView'");
    target.addHashtagView = Utils.findRequiredView(source, R.id.my_channel_records_item_add_hashtag, "field 'addHashtagView'");
    target.extBuyView = Utils.findRequiredView(source, R.id.my_channel_records_item_ext_buy, "field 'extBuyView'");
    target.extReadView = Utils.findRequiredView(source, R.id.my_channel_records_item_ext_read, "field 'extReadView'");
    // The AsType variant also casts the found view and fails if it is not of the given class, so
    // these fields get typed views.
    target.visualizerView = Utils.findRequiredViewAsType(source, R.id.my_channel_records_item_visualizer, "field 'visualizerView'", AudioVisualizerView.class);
    target.statusView = Utils.findRequiredView(source, R.id.my_channel_records_item_status, "field 'statusView'");
    target.titleView = Utils.findRequiredViewAsType(source, R.id.my_channel_records_item_title, "field 'titleView'", TextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.my_channel_records_item_time, "field 'timeView'", TextView.class);
    target.listensView = Utils.findRequiredViewAsType(source, R.id.my_channel_records_item_listens, "field 'listensView'", TextView.class);
    target.likesView = Utils.findRequiredViewAsType(source, R.id.my_channel_records_item_likes, "field 'likesView'", TextView.class);
    target.redropsView = Utils.findRequiredViewAsType(source, R.id.my_channel_records_item_redrops, "field 'redropsView'", TextView.class);
    target.contentView = Utils.findRequiredView(source, R.id.my_channel_records_item_content, "field 'contentView'");
  }

  /**
   * Must be called at most once: the first call clears target, so a second call reaches the null
   * check and throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    UserRecordsAdapter.RecordViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means the holder no longer counts as bound even though the
    // fields are nulled next.
    this.target = null;

    // Nulling each field stops the holder from keeping the row's views alive after unbinding.
    target.leftOptionsView = null;
    target.rightOptionsView = null;
    target.removeView = null;
    target.shareView = null;
    target.addHashtagView = null;
    target.extBuyView = null;
    target.extReadView = null;
    target.visualizerView = null;
    target.statusView = null;
    target.titleView = null;
    target.timeView = null;
    target.listensView = null;
    target.likesView = null;
    target.redropsView = null;
    target.contentView = null;
  }
}

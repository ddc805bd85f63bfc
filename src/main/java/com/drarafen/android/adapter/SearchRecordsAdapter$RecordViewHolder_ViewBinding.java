/*
 * Binds the views of one search-result row to the fields of its RecordViewHolder, and clears them
 * again. The constructor looks up each view by id in the inflated row and stores it in the holder.
 * unbind sets every one of those fields back to null. The constructor must run before the holder's
 * fields are read, and unbind may be called only once for each binding.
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

public class SearchRecordsAdapter$RecordViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder whose fields get filled; unbind sets it to null so that a second unbind can be
   * detected.
   */
  private SearchRecordsAdapter.RecordViewHolder target;

  @UiThread
  public SearchRecordsAdapter$RecordViewHolder_ViewBinding(SearchRecordsAdapter.RecordViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the row has no view with that id, or if
    // the view has another type. A layout change therefore fails when the row is first created,
    // not later as a null field.
    target.visualizerView = Utils.findRequiredViewAsType(source, R.id.search_records_item_visualizer, "field 'visualizerView'", AudioVisualizerView.class);
    target.picView = Utils.findRequiredViewAsType(source, R.id.search_records_item_user_pic, "field 'picView'", ImageView.class);
    // statusView and contentView are held as plain View, so only their presence is checked, not
    // their type.
    target.statusView = Utils.findRequiredView(source, R.id.search_records_item_status, "field 'statusView'");
    target.titleView = Utils.findRequiredViewAsType(source, R.id.search_records_item_title, "field 'titleView'", TextView.class);
    target.infoView = Utils.findRequiredViewAsType(source, R.id.search_records_item_info, "field 'infoView'", TextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.search_records_item_time, "field 'timeView'", TextView.class);
    target.listensView = Utils.findRequiredViewAsType(source, R.id.search_records_item_listens, "field 'listensView'", TextView.class);
    target.likesView = Utils.findRequiredViewAsType(source, R.id.search_records_item_likes, "field 'likesView'", TextView.class);
    target.redropsView = Utils.findRequiredViewAsType(source, R.id.search_records_item_redrops, "field 'redropsView'", TextView.class);
    target.contentView = Utils.findRequiredView(source, R.id.search_records_item_content, "field 'contentView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchRecordsAdapter.RecordViewHolder target = this.target;
    // A second call throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.visualizerView = null;
    target.picView = null;
    target.statusView = null;
    target.titleView = null;
    target.infoView = null;
    target.timeView = null;
    target.listensView = null;
    target.likesView = null;
    target.redropsView = null;
    target.contentView = null;
  }
}

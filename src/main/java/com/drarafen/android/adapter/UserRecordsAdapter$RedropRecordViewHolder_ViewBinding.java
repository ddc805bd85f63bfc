/*
 * Extends the record-row binding with the two extra views of a redrop row. The parent constructor
 * binds the shared views first, then this one binds the owner views; unbind() clears the owner
 * views and then calls the parent so the shared ones are cleared too.
 */
package com.drarafen.android.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.drarafen.android.R;

public class UserRecordsAdapter$RedropRecordViewHolder_ViewBinding extends UserRecordsAdapter$RecordViewHolder_ViewBinding {
  /**
   * Kept separately from the parent's field so the redrop-only fields can be reached without a
   * cast.
   */
  private UserRecordsAdapter.RedropRecordViewHolder target;

  @UiThread
  public UserRecordsAdapter$RedropRecordViewHolder_ViewBinding(
      UserRecordsAdapter.RedropRecordViewHolder target, View source) {
    // The shared views are bound first, so a missing shared id fails before the owner views are
    // looked up.
    super(target, source);

    this.target = target;

    target.ownerContentView = Utils.findRequiredView(source, R.id.my_channel_records_item_owner_content, "field 'ownerContentView'");
    target.ownerView = Utils.findRequiredViewAsType(source, R.id.my_channel_records_item_owner, "field 'ownerView'", TextView.class);
  }

  @Override
  public void unbind() {
    UserRecordsAdapter.RedropRecordViewHolder target = this.target;
    // Each level has its own guard, so a second unbind() throws here before reaching the parent.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ownerContentView = null;
    target.ownerView = null;

    // Parent clears the shared fields and its own target last.
    super.unbind();
  }
}

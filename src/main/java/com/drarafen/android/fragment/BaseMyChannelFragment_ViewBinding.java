/*
 * Binds the three view fields of BaseMyChannelFragment to views found in a given layout and clears
 * them again on unbind. The constructor looks up each view by id as a required view. unbind may
 * run only once, and it sets the target and all three fields to null.
 */
package com.drarafen.android.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarafen.android.R;

public class BaseMyChannelFragment_ViewBinding implements Unbinder {
  private BaseMyChannelFragment target;

  @UiThread
  public BaseMyChannelFragment_ViewBinding(BaseMyChannelFragment target, View source) {
    this.target = target;

    // Required lookups throw an exception that names the field if the id is missing or the view
    // has another type.
    target.listView = Utils.findRequiredViewAsType(source, R.id.my_channel_items, "field 'listView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.my_channel_items_empty, "field 'emptyView'", TextView.class);
    target.subloaderView = Utils.findRequiredView(source, R.id.my_channel_items_subloader, "field 'subloaderView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseMyChannelFragment target = this.target;
    // A second unbind throws, so each binding must be released exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.emptyView = null;
    target.subloaderView = null;
  }
}

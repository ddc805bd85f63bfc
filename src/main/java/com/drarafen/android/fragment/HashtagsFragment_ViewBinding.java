/*
 * Connects HashtagsFragment to its inflated layout. It finds the add button, the selection and
 * list containers and the close button, and stores the bound views in the fragment's fields.
 * Clicks on the two buttons are routed to onAddHashtagClick and onCloseClick, and unbind undoes
 * all of this once.
 */
package com.drarafen.android.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarafen.android.R;

public class HashtagsFragment_ViewBinding implements Unbinder {
  private HashtagsFragment target;

  /**
   * Keeps the add button apart from target.addView, so unbind can still clear its listener after
   * nulling the fragment's fields.
   */
  private View view2131296373;

  private View view2131296374;

  @UiThread
  public HashtagsFragment_ViewBinding(final HashtagsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.hashtags_add, "field 'addView' and method 'onAddHashtagClick'");
    target.addView = view;
    view2131296373 = view;
    // The debouncing listener ignores extra clicks that arrive while one is being handled, so a
    // double tap does not open two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddHashtagClick();
      }
    });
    target.selectionView = Utils.findRequiredViewAsType(source, R.id.hashtags_selection, "field 'selectionView'", ViewGroup.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.hashtags_list, "field 'listView'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.hashtags_close, "method 'onCloseClick'");
    view2131296374 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HashtagsFragment target = this.target;
    // A second unbind throws, so it must be called only once per bind, as onDestroyView does.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addView = null;
    target.selectionView = null;
    target.listView = null;

    view2131296373.setOnClickListener(null);
    view2131296373 = null;
    view2131296374.setOnClickListener(null);
    view2131296374 = null;
  }
}

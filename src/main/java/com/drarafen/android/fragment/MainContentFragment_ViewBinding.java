/*
 * Binds MainContentFragment's preloader, pager and empty views from its layout. It also attaches a
 * tap handler and a long-press handler to the record button, and unbind clears the fields and both
 * listeners.
 */
package com.drarafen.android.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarafen.android.R;

public class MainContentFragment_ViewBinding implements Unbinder {
  private MainContentFragment target;

  private View view2131296417;

  @UiThread
  public MainContentFragment_ViewBinding(final MainContentFragment target, View source) {
    this.target = target;

    View view;
    target.preloaderView = Utils.findRequiredView(source, R.id.main_content_preloader, "field 'preloaderView'");
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.main_content_pager, "field 'viewPager'", ViewPager.class);
    target.emptyView = Utils.findRequiredView(source, R.id.main_content_empty, "field 'emptyView'");
    // One view carries two handlers: a debounced tap calls onNavigationRecordClick, and a long
    // press calls onSelectFilterClick.
    view = Utils.findRequiredView(source, R.id.main_content_playback_recording, "method 'onNavigationRecordClick' and method 'onSelectFilterClick'");
    view2131296417 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigationRecordClick();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        // The returned boolean tells Android whether the long press was consumed; false lets the
        // release still deliver a normal click.
        return target.onSelectFilterClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainContentFragment target = this.target;
    // Throws on a repeated call, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.preloaderView = null;
    target.viewPager = null;
    target.emptyView = null;

    // Both listeners are cleared so the view keeps no reference back to the fragment.
    view2131296417.setOnClickListener(null);
    view2131296417.setOnLongClickListener(null);
    view2131296417 = null;
  }
}

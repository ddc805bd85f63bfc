/*
 * Wires up TutorialFragment's views: it assigns visualizerView and playView on the fragment and
 * installs debounced click listeners that call onPlayClick and onRepeatClick. unbind nulls those
 * fragment fields and detaches both listeners, which is why the fragment checks them for null
 * after its view is destroyed. A second unbind throws.
 */
package com.drarafen.android.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarafen.android.R;
import com.drarafen.android.view.AudioVisualizerView;

public class TutorialFragment_ViewBinding implements Unbinder {
  private TutorialFragment target;

  private View view2131296678;

  private View view2131296679;

  @UiThread
  public TutorialFragment_ViewBinding(final TutorialFragment target, View source) {
    this.target = target;

    View view;
    target.visualizerView = Utils.findRequiredViewAsType(source, R.id.tutorial_visualizer, "field 'visualizerView'", AudioVisualizerView.class);
    // The play button serves both as the playView field and as the onPlayClick target, so a single
    // lookup feeds both.
    view = Utils.findRequiredView(source, R.id.tutorial_playback_play, "field 'playView' and method 'onPlayClick'");
    target.playView = view;
    view2131296678 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tutorial_playback_repeat, "method 'onRepeatClick'");
    view2131296679 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRepeatClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy keeps the fragment reachable, so its fields can still be cleared after
    // this.target is nulled.
    TutorialFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.visualizerView = null;
    target.playView = null;

    view2131296678.setOnClickListener(null);
    view2131296678 = null;
    view2131296679.setOnClickListener(null);
    view2131296679 = null;
  }
}

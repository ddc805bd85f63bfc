/*
 * Connects the confirm and decline buttons of DeleteRecordFragment to its onConfirmClick and
 * onDeclineClick methods, and removes those listeners on unbind. Each button is looked up as a
 * required view, kept in its own field and given a DebouncingOnClickListener that calls the target
 * method. unbind clears the listeners and references and may run only once.
 */
package com.drarafen.android.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarafen.android.R;

public class DeleteRecordFragment_ViewBinding implements Unbinder {
  private DeleteRecordFragment target;

  /**
   * The confirm button, kept so unbind can detach its listener.
   */
  private View view2131296347;

  /**
   * The decline button, kept for the same reason.
   */
  private View view2131296348;

  @UiThread
  public DeleteRecordFragment_ViewBinding(final DeleteRecordFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.delete_record_confirm, "method 'onConfirmClick'");
    view2131296347 = view;
    // ButterKnife's DebouncingOnClickListener drops clicks that come in quick succession, so a
    // double tap does not start the delete twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onConfirmClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_record_decline, "method 'onDeclineClick'");
    view2131296348 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDeclineClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second call throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296347.setOnClickListener(null);
    view2131296347 = null;
    view2131296348.setOnClickListener(null);
    view2131296348 = null;
  }
}

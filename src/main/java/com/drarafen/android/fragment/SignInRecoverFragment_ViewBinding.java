/*
 * Binds the send button of the recovery layout to SignInRecoverFragment.onSendClick through a
 * debounced listener, so a fast double tap sends one request. unbind removes the listener, drops
 * both references and throws if it is called twice.
 */
package com.drarafen.android.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarafen.android.R;

public class SignInRecoverFragment_ViewBinding implements Unbinder {
  private SignInRecoverFragment target;

  private View view2131296622;

  @UiThread
  public SignInRecoverFragment_ViewBinding(final SignInRecoverFragment target, View source) {
    this.target = target;

    View view;
    // Fails at bind time with an error naming onSendClick if the send button is missing.
    view = Utils.findRequiredView(source, R.id.sign_in_recover_send, "method 'onSendClick'");
    view2131296622 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296622.setOnClickListener(null);
    view2131296622 = null;
  }
}

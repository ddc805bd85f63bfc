/*
 * Binds the register button in a SignUpFragment view so that a debounced click calls
 * onRegisterClick on the fragment. The button and the fragment stay referenced until unbind clears
 * them.
 */
package com.drarafen.android.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarafen.android.R;

public class SignUpFragment_ViewBinding implements Unbinder {
  private SignUpFragment target;

  private View view2131296632;

  @UiThread
  public SignUpFragment_ViewBinding(final SignUpFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.sign_up_register, "method 'onRegisterClick'");
    view2131296632 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296632.setOnClickListener(null);
    view2131296632 = null;
  }
}

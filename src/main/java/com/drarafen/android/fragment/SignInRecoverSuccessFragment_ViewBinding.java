/*
 * Wires the next button of the recovery success layout to SignInRecoverSuccessFragment.onNextClick
 * through a debounced listener, so a double tap pops the back stack once. unbind clears the
 * listener and references, and throws on a second call.
 */
package com.drarafen.android.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarafen.android.R;

public class SignInRecoverSuccessFragment_ViewBinding implements Unbinder {
  private SignInRecoverSuccessFragment target;

  private View view2131296624;

  @UiThread
  public SignInRecoverSuccessFragment_ViewBinding(final SignInRecoverSuccessFragment target,
      View source) {
    this.target = target;

    View view;
    // A missing next button makes binding fail with an error naming onNextClick.
    view = Utils.findRequiredView(source, R.id.sign_in_recover_success_next, "method 'onNextClick'");
    view2131296624 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296624.setOnClickListener(null);
    view2131296624 = null;
  }
}

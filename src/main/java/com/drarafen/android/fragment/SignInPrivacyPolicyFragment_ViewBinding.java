/*
 * Binds the close button of the privacy-policy layout to SignInPrivacyPolicyFragment.onCloseClick
 * through a debounced listener. unbind removes that listener and drops both the view and target
 * references; a second call throws.
 */
package com.drarafen.android.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarafen.android.R;

public class SignInPrivacyPolicyFragment_ViewBinding implements Unbinder {
  private SignInPrivacyPolicyFragment target;

  private View view2131296619;

  @UiThread
  public SignInPrivacyPolicyFragment_ViewBinding(final SignInPrivacyPolicyFragment target,
      View source) {
    this.target = target;

    View view;
    // Binding fails here with an error naming onCloseClick if the layout has no such button.
    view = Utils.findRequiredView(source, R.id.sign_in_privacy_policy_close, "method 'onCloseClick'");
    view2131296619 = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296619.setOnClickListener(null);
    view2131296619 = null;
  }
}

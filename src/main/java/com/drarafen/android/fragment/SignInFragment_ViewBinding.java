/*
 * Connects the four clickable views of the sign-in layout to SignInFragment's click handlers, and
 * disconnects them again in unbind. The constructor looks each view up, keeps it in a field and
 * installs a debounced listener that calls the matching method on target. unbind clears those
 * listeners and references and may run only once.
 */
package com.drarafen.android.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarafen.android.R;

public class SignInFragment_ViewBinding implements Unbinder {
  private SignInFragment target;

  /**
   * Each bound view is kept so unbind can remove its listener.
   */
  private View view2131296611;

  private View view2131296617;

  private View view2131296625;

  private View view2131296618;

  @UiThread
  public SignInFragment_ViewBinding(final SignInFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an error naming the method string if the layout lacks this id, so a
    // missing button fails at binding rather than on click.
    view = Utils.findRequiredView(source, R.id.sign_in_email, "method 'onSignInWithEmailClick'");
    view2131296611 = view;
    // DebouncingOnClickListener ignores clicks until its posted re-enable runs, so a fast double
    // tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignInWithEmailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_in_facebook, "method 'onSignInWithFacebookClick'");
    view2131296617 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignInWithFacebookClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_in_register, "method 'onRegisterClick'");
    view2131296625 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_in_pp, "method 'onPPClick'");
    view2131296618 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPPClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296611.setOnClickListener(null);
    view2131296611 = null;
    view2131296617.setOnClickListener(null);
    view2131296617 = null;
    view2131296625.setOnClickListener(null);
    view2131296625 = null;
    view2131296618.setOnClickListener(null);
    view2131296618 = null;
  }
}

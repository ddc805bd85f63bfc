/*
 * Wires the forgot-password link and the login button of the email sign-in layout to
 * SignInEmailFragment, each through a debounced listener that calls onRecoverPasswordClick or
 * onLoginClick. unbind may run only once: it clears the target, then detaches both listeners and
 * releases the views.
 */
package com.drarafen.android.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarafen.android.R;

public class SignInEmailFragment_ViewBinding implements Unbinder {

    private SignInEmailFragment target;

    private View forgotPasswordView;

    private View loginView;

    @UiThread
    public SignInEmailFragment_ViewBinding(final SignInEmailFragment target, View source) {
        this.target = target;

        forgotPasswordView = Utils.findRequiredView(source, R.id.sign_in_email_forgot_password, "method 'onRecoverPasswordClick'");
        forgotPasswordView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRecoverPasswordClick();
            }
        });
        
        loginView = Utils.findRequiredView(source, R.id.sign_in_email_login, "method 'onLoginClick'");
        // The debounced listener drops a click that follows another one too closely, so a double
        // tap does not start two sign-in requests.
        loginView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLoginClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // After target is cleared, a repeated unbind fails here before it can reach the views that
        // were already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        forgotPasswordView.setOnClickListener(null);
        forgotPasswordView = null;
        
        loginView.setOnClickListener(null);
        loginView = null;
    }
}

/*
 * Hooks the accept and decline buttons of the credo layout to SignInCredoFragment through
 * debounced click listeners that call onAcceptClick and onDeclineClick. unbind clears the target
 * before detaching the listeners, so a second call throws IllegalStateException instead of
 * touching views that were already released.
 */
package com.drarafen.android.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarafen.android.R;

public class SignInCredoFragment_ViewBinding implements Unbinder {

    private SignInCredoFragment target;

    private View acceptView;

    private View declineView;

    @UiThread
    public SignInCredoFragment_ViewBinding(final SignInCredoFragment target, View source) {
        this.target = target;

        // findRequiredView throws when the layout lacks this id, so a layout missing either button
        // fails when the binding is created.
        acceptView = Utils.findRequiredView(source, R.id.sign_in_credo_accept, "method 'onAcceptClick'");
        acceptView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAcceptClick();
            }
        });
        
        declineView = Utils.findRequiredView(source, R.id.sign_in_credo_decline, "method 'onDeclineClick'");
        declineView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDeclineClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Removing the listeners drops their captured fragment reference along with the views.
        acceptView.setOnClickListener(null);
        acceptView = null;
        
        declineView.setOnClickListener(null);
        declineView = null;
    }
}

/*
 * Connects MyAccountFragment to its inflated layout. The constructor looks up each required view
 * by id, casts it into the fragment's fields and attaches click listeners that forward to the
 * fragment's picture, close and save handlers. unbind reverses every one of those steps.
 */
package com.drarafen.android.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarafen.android.R;

public class MyAccountFragment_ViewBinding implements Unbinder
{
    private MyAccountFragment target;

    /**
     * References to the clickable views are kept only so unbind can detach their listeners.
     */
    private View changePicView;
    private View closeView;
    private View saveView;

    @UiThread
    public MyAccountFragment_ViewBinding(final MyAccountFragment target, View source)
    {
        this.target = target;

        View view;
        // The description string names the field and method in the error raised when the id is
        // missing or has the wrong view type.
        view = Utils.findRequiredView(source, R.id.my_account_change_pic, "field 'picView' and method 'onChangePicClick'");
        target.picView = Utils.castView(view, R.id.my_account_change_pic, "field 'picView'", ImageButton.class);
        changePicView = view;
        // DebouncingOnClickListener drops taps that arrive while a previous click is still being
        // handled, so a quick double tap on save does not submit twice.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onChangePicClick();
            }
        });
        target.nameView = Utils.findRequiredViewAsType(source, R.id.my_account_name, "field 'nameView'", TextInputLayout.class);
        target.emailView = Utils.findRequiredViewAsType(source, R.id.my_account_email, "field 'emailView'", TextInputLayout.class);
        target.currentPasswordView = Utils.findRequiredViewAsType(source, R.id.my_account_current_password, "field 'currentPasswordView'", TextInputLayout.class);
        target.newPasswordView = Utils.findRequiredViewAsType(source, R.id.my_account_new_password, "field 'newPasswordView'", TextInputLayout.class);
        target.confirmPasswordView = Utils.findRequiredViewAsType(source, R.id.my_account_confirm_password, "field 'confirmPasswordView'", TextInputLayout.class);
        view = Utils.findRequiredView(source, R.id.my_account_close, "method 'onCloseClick'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onCloseClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.my_account_save, "method 'onSaveClick'");
        saveView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onSaveClick();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind()
    {
        MyAccountFragment target = this.target;
        // target is cleared first, so a second unbind call is detected and throws instead of
        // silently passing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fragment's fields is why the fragment's validators check newPasswordView for
        // null before reading it.
        target.picView = null;
        target.nameView = null;
        target.emailView = null;
        target.currentPasswordView = null;
        target.newPasswordView = null;
        target.confirmPasswordView = null;

        // Listeners are removed before the references are dropped, so the views no longer call
        // back into the fragment.
        changePicView.setOnClickListener(null);
        changePicView = null;
        closeView.setOnClickListener(null);
        closeView = null;
        saveView.setOnClickListener(null);
        saveView = null;
    }
}

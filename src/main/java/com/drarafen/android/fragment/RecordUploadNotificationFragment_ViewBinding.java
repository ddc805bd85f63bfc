/*
 * Connects four views of a record-upload notification layout to the fragment's close, share,
 * delete and add-hashtag handlers, each through a debouncing click listener. The constructor looks
 * up each view in the given source view and fails if one is absent. unbind then drops the
 * listeners and references, and a second call throws.
 */
package com.drarafen.android.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarafen.android.R;

public class RecordUploadNotificationFragment_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    private RecordUploadNotificationFragment target;

    /**
     * The clicked views are kept only so unbind can remove their listeners; the fragment gets no
     * field for them.
     */
    private View closeView;
    private View shareView;
    private View deleteView;
    private View addHashtagView;


    @UiThread
    public RecordUploadNotificationFragment_ViewBinding(final RecordUploadNotificationFragment target,
            View source) {
        this.target = target;

        // The description string goes into the error findRequiredView raises when the id is
        // missing from source.
        View view = Utils.findRequiredView(source, R.id.record_upload_notification_close, "method 'onCloseClick'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.record_upload_notification_share, "method 'onShareClick'");
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShareClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.record_upload_notification_delete, "method 'onDeleteClick'");
        deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDeleteClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.record_upload_notification_add_hashtag, "method 'onAddHashtagClick'");
        addHashtagView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAddHashtagClick();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // target is cleared before the listeners, so any later unbind fails fast at this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        closeView.setOnClickListener(null);
        closeView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;
        addHashtagView.setOnClickListener(null);
        addHashtagView = null;
    }
}

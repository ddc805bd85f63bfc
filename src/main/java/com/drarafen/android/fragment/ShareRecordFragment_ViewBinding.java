/*
 * Connects the four buttons of the share layout to ShareRecordFragment. Each view is looked up by
 * id in the source view, kept in a field, and given a debounced listener that calls the matching
 * click method on the fragment. unbind runs at most once: it clears the target first, then
 * detaches and drops each listener so the views stop referencing the fragment.
 */
package com.drarafen.android.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarafen.android.R;

public class ShareRecordFragment_ViewBinding implements Unbinder {

    private ShareRecordFragment target;

    private View shareChannelView;

    private View shareFacebookView;

    private View shareEmailView;

    private View closeView;

    @UiThread
    public ShareRecordFragment_ViewBinding(final ShareRecordFragment target, View source) {
        this.target = target;

        // The description string only appears in the exception thrown when the layout lacks this
        // id.
        shareChannelView = Utils.findRequiredView(source, R.id.share_record_channel, "method 'onShareToChannelClick'");
        // The debouncing listener drops a click that follows another debounced click too closely,
        // so a quick double tap does not fire two redrop requests.
        shareChannelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShareToChannelClick();
            }
        });
        
        shareFacebookView = Utils.findRequiredView(source, R.id.share_record_facebook, "method 'onShareToFacebookClick'");
        shareFacebookView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShareToFacebookClick();
            }
        });
        
        shareEmailView = Utils.findRequiredView(source, R.id.share_record_email, "method 'onShareToEmailClick'");
        shareEmailView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onShareToEmailClick();
            }
        });
        
        closeView = Utils.findRequiredView(source, R.id.share_record_close, "method 'onCloseClick'");
        closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // After target is cleared, any further call fails here instead of touching views that have
        // already been released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Each anonymous listener captures the fragment, so removing it lets the view outlive the
        // fragment without keeping it reachable.
        shareChannelView.setOnClickListener(null);
        shareChannelView = null;
        
        shareFacebookView.setOnClickListener(null);
        shareFacebookView = null;
        
        shareEmailView.setOnClickListener(null);
        shareEmailView = null;
        
        closeView.setOnClickListener(null);
        closeView = null;
    }
}

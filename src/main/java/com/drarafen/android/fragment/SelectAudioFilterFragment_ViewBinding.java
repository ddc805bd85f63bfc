/*
 * Binds a SelectAudioFilterFragment to its inflated layout. The constructor stores the list view
 * in the fragment's listView field and sends debounced clicks on the close view to onCloseClick.
 * unbind undoes this and works once per binding; a second call throws IllegalStateException
 * because target has already been cleared.
 */
package com.drarafen.android.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarafen.android.R;

public class SelectAudioFilterFragment_ViewBinding implements Unbinder {

    private SelectAudioFilterFragment target;

    private View closeView;

    @UiThread
    public SelectAudioFilterFragment_ViewBinding(final SelectAudioFilterFragment target, View source) {
        this.target = target;

        target.listView = Utils.findRequiredViewAsType(source, R.id.select_audio_filter_list, "field 'listView'", ListView.class);
        
        // findRequiredView throws when the id is missing from the layout, so a layout without the
        // close view fails at bind time rather than on the first click.
        closeView = Utils.findRequiredView(source, R.id.select_audio_filter_close, "method 'onCloseClick'");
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
        SelectAudioFilterFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Target is cleared before the views are released, so the guard above catches any later
        // call.
        this.target = null;

        target.listView = null;
        
        closeView.setOnClickListener(null);
        closeView = null;
    }
}

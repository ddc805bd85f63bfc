/*
 * Binds the recording fragment's title, time, progress and visualizer views into its public fields
 * and routes the stop button to onStopRecordingClick through a debouncing listener. Each lookup
 * fails if the id is missing or the view has another type. unbind nulls the fragment's fields,
 * which handleMessage checks to ignore late updates, and a second call throws.
 */
package com.drarafen.android.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarafen.android.R;
import com.drarafen.android.view.AudioVisualizerView;

public class RecordingFragment_ViewBinding implements Unbinder {

    private RecordingFragment target;

    /**
     * Kept only so unbind can detach the stop listener.
     */
    private View stopView;


    @UiThread
    public RecordingFragment_ViewBinding(final RecordingFragment target, View source) {
        this.target = target;

        target.titleView = Utils.findRequiredViewAsType(source, R.id.recording_title, "field 'titleView'", TextView.class);
        target.progressView = Utils.findRequiredViewAsType(source, R.id.recording_progress, "field 'progressView'", ProgressBar.class);
        target.timeView = Utils.findRequiredViewAsType(source, R.id.recording_time, "field 'timeView'", TextView.class);
        target.visualizerView = Utils.findRequiredViewAsType(source, R.id.recording_visualiser, "field 'visualizerView'", AudioVisualizerView.class);
        View view = Utils.findRequiredView(source, R.id.recording_stop, "method 'onStopRecordingClick'");
        stopView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onStopRecordingClick();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // Works on a local copy so this.target can be cleared before the fragment's fields are
        // reset.
        RecordingFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleView = null;
        target.progressView = null;
        target.timeView = null;
        target.visualizerView = null;

        stopView.setOnClickListener(null);
        stopView = null;
    }
}

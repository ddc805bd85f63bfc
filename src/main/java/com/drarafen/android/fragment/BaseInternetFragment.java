/*
 * Adds a preloader view to the library's internet-aware fragment and keeps its visibility across
 * recreation. The showPreloader flag is saved in onSaveInstanceState, restored in onCreate and
 * applied to the R.id.preloader view in onViewCreated. showPreloader() and hidePreloader() set the
 * flag and update the view when one exists.
 */
package com.drarafen.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.pelderix.android.support.widget.BlockEventsTouchListener;
import com.drarafen.android.R;

public abstract class BaseInternetFragment extends com.pelderix.android.support.fragment.BaseInternetFragment {

	/**
	 * True while the preloader should be shown; a recreated view reads it to restore that state.
	 */
	private boolean showPreloader = false;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("showPreloader", showPreloader);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null) {
			showPreloader = savedInstanceState.getBoolean("showPreloader");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View preloader = view.findViewById(R.id.preloader);
		// Layouts without a preloader are allowed; the flag is then just kept.
		if(preloader != null) {
			preloader.setVisibility(showPreloader ? View.VISIBLE : View.GONE);
			preloader.setOnTouchListener(new BlockEventsTouchListener());
		}
	}

	protected void showPreloader() {
		// The flag is set even when there is no view, so onViewCreated shows the preloader once
		// the view exists.
		showPreloader = true;
		View view = getView();
		if(view != null) {
			view.findViewById(R.id.preloader).setVisibility(View.VISIBLE);
		}
	}

	protected void hidePreloader() {
		showPreloader = false;
		View view = getView();
		if(view != null) {
			view.findViewById(R.id.preloader).setVisibility(View.GONE);
		}
	}

}

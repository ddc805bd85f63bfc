/*
 * Gives loader-based fragments the same preloader handling as BaseInternetFragment, plus a hook
 * for API errors. processLoaderError first offers the error model of an APIErrorException to
 * processLoaderAPIError. It falls back to the library handling when that hook returns false or
 * when the error is of another kind, and such API errors are also reported as not retriable.
 */
package com.drarafen.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.pelderix.android.support.task.TaskLoaderResult;
import com.pelderix.android.support.widget.BlockEventsTouchListener;
import com.drarafen.android.R;
import com.drarafen.android.exception.APIErrorException;

public abstract class BaseLoaderFragment extends com.pelderix.android.support.fragment.BaseLoaderFragment {

	/**
	 * True while the preloader should be shown; saved and restored so a recreated view keeps it.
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
		if(preloader != null) {
			preloader.setVisibility(showPreloader ? View.VISIBLE : View.GONE);
			preloader.setOnTouchListener(new BlockEventsTouchListener());
		}
	}

	@Override
	protected void processLoaderError(int id, Bundle args, TaskLoaderResult result) {
		// The error is handled here only when the result is an error, its cause is an
		// APIErrorException and the subclass returns true; in every other case the library's
		// processLoaderError runs.
		if(!(result.isError() && result.getError() instanceof APIErrorException
			&& processLoaderAPIError(id, args, ((APIErrorException) result.getError()).getError()))
		) {
			super.processLoaderError(id, args, result);
		}
	}

	@Override
	protected boolean isRetriableLoaderError(int id, Bundle args, Exception error) {
		// An APIErrorException is never retriable; every other exception is.
		return !(error instanceof APIErrorException);
	}

	protected void showPreloader() {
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

	/**
	 * By default nothing is handled here, so API errors reach the library handling unless a
	 * subclass returns true.
	 */
	protected boolean processLoaderAPIError(int id, Bundle args, com.drarafen.android.model.Error error) {
		return false;
	}

}

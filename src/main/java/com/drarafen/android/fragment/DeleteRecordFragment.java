/*
 * Shows a confirm screen for deleting one record and runs the delete through RecordDeleteLoader.
 * The confirm click hands the loader id and arguments built from the record id to
 * requestActionWithInternet. onInternetAvailable, which a retry dialog can also reach through the
 * event bus, shows the preloader and restarts the loader. onLoadFinished hides the preloader and
 * destroys the loader, then finishes the activity on success or passes the failure to
 * processLoaderError.
 */
package com.drarafen.android.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.squareup.otto.Subscribe;
import com.drarafen.android.R;
import com.drarafen.android.loader.RecordDeleteLoader;

public class DeleteRecordFragment extends BaseLoaderFragment {

	/**
	 * The record id is kept in the arguments so it outlasts recreation and can be read on confirm.
	 */
	public static DeleteRecordFragment createInstance(long recordId) {
		Bundle args = new Bundle();
		args.putLong("recordId", recordId);

		DeleteRecordFragment fragment = new DeleteRecordFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View fragmentLayout = inflater.inflate(R.layout.delete_record, container, false);
		ButterKnife.bind(this, fragmentLayout);
		return fragmentLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registering lets onDialogRetry receive posted DialogRetryEvent objects.
		EventBus.register(this);
	}

	@Override
	protected void onInternetAvailable(int id, Bundle args) {
		showPreloader();
		// restartLoader, not initLoader, so a retry runs the delete again instead of reusing an
		// earlier result.
		getLoaderManager().restartLoader(id, args, this);
	}

	@Override
	protected void onInternetRequestCancel(int id, Bundle args) {
		// empty
	}

	@Override
	public @NonNull Loader onCreateLoader(int id, @Nullable Bundle args) {
		switch(id) {
			// RecordDeleteLoader.ID is the only loader id. It must match the ids used in
			// onConfirmClick and onDialogRetry; any other id throws.
			case RecordDeleteLoader.ID:
				return new RecordDeleteLoader(getContext(), args);
			default:
				throw new IllegalArgumentException();
		}
	}

	@Override
	public void onLoadFinished(@NonNull Loader<TaskLoaderResult> loader, TaskLoaderResult result) {
		// Ignores results that arrive when the fragment can no longer update its UI.
		if(!isFragmentValid()) {
			return;
		}

		hidePreloader();
		// Destroying the loader keeps the same result from being delivered again later.
		getLoaderManager().destroyLoader(loader.getId());
		if(result.isSuccess()) {
			getActivity().finish();
		} else {
			processLoaderError(loader, result);
		}
	}

	@Subscribe
	public void onDialogRetry(DialogRetryEvent event) {
		// Only retry events that match this fragment and the delete loader id are acted on.
		if(event.match(this, RecordDeleteLoader.ID)) {
			onInternetAvailable(event.getId(), event.getArguments());
		}
	}

	@SuppressWarnings("UnusedDeclaration")
	@OnClick(R.id.delete_record_confirm) public void onConfirmClick() {
		requestActionWithInternet(RecordDeleteLoader.ID, RecordDeleteLoader.createArguments(getArguments().getLong("recordId"), 0L, 0));
	}

	@SuppressWarnings("UnusedDeclaration")
	@OnClick(R.id.delete_record_decline) public void onDeclineClick() {
		// Declining closes the screen without deleting anything.
		getActivity().finish();
	}

}

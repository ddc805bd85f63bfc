/*
 * Turns a record token from the fragment arguments into a Record through a loader, then opens the
 * user channel to play that record and finishes the host activity. The load starts in
 * onActivityCreated through requestLoaderActionWithOptionalInternet, which calls back
 * onInternetAvailable to init the loader or onInternetRequestCancel to close the screen. A failed
 * load destroys the loader and passes the error to processLoaderError. Dialog retry and close
 * events, received over the event bus while the view exists, then restart the loader or finish the
 * activity.
 */
package com.drarafen.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelderix.android.support.event.DialogCloseEvent;
import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.squareup.otto.Subscribe;
import com.drarafen.android.R;
import com.drarafen.android.activity.UserChannelActivity;
import com.drarafen.android.loader.SplashRecordByTokenLoader;
import com.drarafen.android.model.Record;

public class SplashOpenRecordFragment extends BaseLoaderFragment {
    private static final int ID_LOADER_SPLASH_RECORD = 900;

    /**
     * Create the fragment through this factory: onActivityCreated reads the token back from the
     * recordToken argument, which other ways of building the fragment do not set.
     */
    public static SplashOpenRecordFragment createInstance(String token) {
        Bundle arguments = new Bundle();
        arguments.putString("recordToken", token);

        SplashOpenRecordFragment fragment = new SplashOpenRecordFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        return inflater.inflate(R.layout.splash_open_record, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        // Registering here is paired with unregistering in onDestroyView, so dialog events are
        // received only while the view exists.
        EventBus.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.unregister(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle state) {
        super.onActivityCreated(state);
        requestLoaderActionWithOptionalInternet(
                ID_LOADER_SPLASH_RECORD,
                SplashRecordByTokenLoader.createArguments(getArguments().getString("recordToken"))
        );
    }

    @Override
    protected void onInternetAvailable(int requestId, Bundle arguments) {
        // initLoader passes this fragment as the callbacks, so results arrive in onLoadFinished.
        getLoaderManager().initLoader(requestId, arguments, this);
    }

    @Override
    protected void onInternetRequestCancel(int requestId, Bundle arguments) {
        getActivity().finish();
    }

    @Override
    @NonNull
    public Loader onCreateLoader(int id, @Nullable Bundle arguments) {
        switch (id) {
            case ID_LOADER_SPLASH_RECORD:
                return new SplashRecordByTokenLoader(getContext(), arguments);
        }
        // Only ID_LOADER_SPLASH_RECORD is supported; any other id reaches this throw.
        throw new IllegalArgumentException("Unsupported loader: " + id);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<TaskLoaderResult> loader, TaskLoaderResult result) {
        // Results are ignored whenever isFragmentValid reports false, so nothing is started from
        // that state.
        if (!isFragmentValid()) {
            return;
        }

        if (result.isSuccess()) {
            onRecordLoaded((Record) result.getData());
        } else {
            // The failed loader is destroyed before the error is handled, so its result is not
            // delivered again.
            getLoaderManager().destroyLoader(loader.getId());
            processLoaderError(loader, result);
        }
    }

    @Subscribe
    public void onDialogRetry(DialogRetryEvent event) {
        // event.match checks the event against this fragment and the loader id before the loader
        // is restarted with the event's own id and arguments.
        if (event.match(this, ID_LOADER_SPLASH_RECORD)) {
            getLoaderManager().restartLoader(event.getId(), event.getArguments(), this);
        }
    }

    @Subscribe
    public void onDialogClose(DialogCloseEvent event) {
        if (event.match(this, ID_LOADER_SPLASH_RECORD)) {
            getActivity().finish();
        }
    }

    private void onRecordLoaded(Record record) {
        Intent intent = new Intent(getActivity(), UserChannelActivity.class);
        // The channel activity gets the record's user and token under the User and PlayRecordToken
        // extras.
        intent.putExtra("User", record.getUser());
        intent.putExtra("PlayRecordToken", record.getToken());
        startActivity(intent);
        getActivity().finish();
    }
}

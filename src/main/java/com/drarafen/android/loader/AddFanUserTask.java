/*
 * Marks a user as a fan through the API, writing the local fan status first and rolling it back if
 * the request fails. Start it with execute: it saves the stored UserFanStatus into prevState,
 * stores a true status, then starts the background request. On error, onPostExecute uses prevState
 * to restore or delete the local record before the listener is told. On success the returned User
 * passes through BaseUserTask, which may refresh the session, and an analytics event is recorded.
 */
package com.drarafen.android.loader;

import android.os.Bundle;

import com.pelderix.android.support.task.TaskLoaderResult;
import com.drarafen.android.App;
import com.drarafen.android.data.UserFanStatus;
import com.drarafen.android.model.User;
import com.drarafen.android.service.APIService;
import com.drarafen.android.service.StorageService;
import com.drarafen.android.service.model.FanUserBody;

import retrofit2.Call;
import retrofit2.Response;

public class AddFanUserTask extends BaseUserTask<User> {
    public final static int ID = 360;

    /**
     * Copy of the status stored before execute ran. It is null when no status existed, so an error
     * deletes the record instead of restoring one.
     */
    private UserFanStatus prevState;

    public static Bundle createArguments(long userId) {
        Bundle bundle = new Bundle();
        bundle.putLong("userId", userId);
        return bundle;
    }

    public static long getUserId(Bundle arguments) {
        return arguments.getLong("userId");
    }

    public AddFanUserTask(TaskResultListener listener, Bundle arguments) {
        super(listener, arguments);
    }

    // Optimistically stores the fan status; onPostExecute restores it on error.
    public void execute() {
        long userId = getArguments().getLong("userId");
        prevState = StorageService.getStatusById(UserFanStatus.class, userId);
        // The clone is taken before the write below, so the kept state is a separate object from
        // the one storage returned.
        if(prevState != null)
            prevState = prevState.clone();
        StorageService.createOrUpdate(new UserFanStatus(userId, true));
        // The AsyncTask starts only after the local write, so the stored status is already true
        // while the request runs.
        super.execute();
    }

    @Override
    protected void onPostExecute(TaskLoaderResult<User> result) {
        // Only an error triggers the rollback, and it runs before super.onPostExecute, so the
        // listener is called after the local status is back to its earlier value.
        if(result.isError()) {
            if(prevState != null) {
                StorageService.createOrUpdate(prevState);
            } else {
                long userId = getArguments().getLong("userId");
                StorageService.deleteById(UserFanStatus.class, userId);
            }
        }
        super.onPostExecute(result);
    }

    @Override
    public int getId() {
        return ID;
    }

    @Override
    protected Call<User> createRequest(Bundle arguments) throws Exception {
        return APIService.getInstance().addFan(new FanUserBody(arguments.getLong("userId")));
    }

    @Override
    protected User onSuccessRequest(Response<User> response) {
        // Recorded only for a successful response, before the base class reads the body and may
        // update the session.
        App.trackAnalyticsEvent("User", "Fan");
        return super.onSuccessRequest(response);
    }
}

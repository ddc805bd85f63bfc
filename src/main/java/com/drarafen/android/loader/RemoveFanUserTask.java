/*
 * Removes a fan through the API as a task and reports the resulting User to a TaskResultListener.
 * execute optimistically stores a false fan status for the user after saving a copy of the
 * previous one. onPostExecute rolls that back when the result is an error. A successful request
 * also tracks an "Unfan" analytics event.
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

public class RemoveFanUserTask extends BaseUserTask<User> {

    public static final int ID = 365;

    @Override
    public int getId() {
        return ID;
    }

    public static Bundle createArguments(long userId) {
        Bundle args = new Bundle();
        args.putLong("userId", userId);
        return args;
    }

    /**
     * Reads "userId" from the given Bundle, the key createArguments writes; a missing key yields
     * 0.
     */
    public static long getUserId(Bundle result) {
        return result.getLong("userId");
    }

    public RemoveFanUserTask(TaskResultListener resultListener, Bundle args) {
        super(resultListener, args);
    }


    /**
     * A copy of the fan status stored before execute changed it; null means none existed.
     */
    private UserFanStatus prevState;

    public void execute() {
        long userId = getArguments().getLong("userId");
        // This must run before the createOrUpdate below, so that the saved state is the real prior
        // one.
        prevState = StorageService.getStatusById(UserFanStatus.class, userId);
        if (prevState != null) {
            prevState = prevState.clone();
        }
        StorageService.createOrUpdate(new UserFanStatus(userId, false));
        super.execute();
    }

    @Override
    protected void onPostExecute(TaskLoaderResult<User> result) {
        // The rollback runs directly in onPostExecute, not through a posted handler. Without a
        // snapshot, the status row that execute created is deleted.
        if (result.isError()) {
            if (prevState != null) {
                StorageService.createOrUpdate(prevState);
            } else {
                StorageService.deleteById(UserFanStatus.class, getArguments().getLong("userId"));
            }
        }
        super.onPostExecute(result);
    }


    @Override
    protected Call<User> createRequest(Bundle args) throws Exception {
        return APIService.getInstance().removeFan(new FanUserBody(args.getLong("userId")));
    }

    @Override
    protected User onSuccessRequest(Response<User> response) {
        // Tracked only on a successful response, before the base class produces the User.
        App.trackAnalyticsEvent("User", "Unfan");
        return super.onSuccessRequest(response);
    }
}

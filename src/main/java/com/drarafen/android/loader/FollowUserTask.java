/*
 * Follows a user through the API, writing the local follow status first and undoing it if the
 * request fails. Start it with execute: it keeps a clone of the stored UserFollowStatus, stores a
 * true status, then starts the AsyncTask. On error, onPostExecute restores that copy, or deletes
 * the record when none existed, before notifying the listener. A successful response records an
 * analytics event, then passes through BaseUserTask's session update.
 */
package com.drarafen.android.loader;

import android.os.Bundle;

import com.pelderix.android.support.task.TaskLoaderResult;
import com.drarafen.android.App;
import com.drarafen.android.data.UserFollowStatus;
import com.drarafen.android.model.User;
import com.drarafen.android.service.APIService;
import com.drarafen.android.service.StorageService;
import com.drarafen.android.service.model.FollowUserBody;

import retrofit2.Call;
import retrofit2.Response;

public class FollowUserTask extends BaseUserTask<User> {
    public final static int ID = 415;

    public static Bundle createArguments(long userId) {
        Bundle bundle = new Bundle();
        bundle.putLong("userId", userId);
        return bundle;
    }

    public FollowUserTask(TaskResultListener listener, Bundle arguments) {
        super(listener, arguments);
    }

    /**
     * Snapshot of the status before execute ran; null means no status existed, so an error deletes
     * the record.
     */
    private UserFollowStatus prevState;

    // Optimistically stores the follow status; onPostExecute restores it on error.
    public void execute() {
        long userId = getArguments().getLong("userId");
        prevState = StorageService.getStatusById(UserFollowStatus.class, userId);
        if(prevState != null)
            prevState = prevState.clone();
        // Written before the request starts, so the stored status reads as followed while the call
        // is running.
        StorageService.createOrUpdate(new UserFollowStatus(userId, true));
        // The task must be started through this execute; starting it another way would skip the
        // snapshot, and an error would then delete the stored status.
        super.execute();
    }

    @Override
    protected void onPostExecute(TaskLoaderResult<User> result) {
        // The rollback happens before super.onPostExecute, so the listener is called after the
        // local status is already restored.
        if(result.isError()) {
            if(prevState != null) {
                StorageService.createOrUpdate(prevState);
            } else {
                long userId = getArguments().getLong("userId");
                StorageService.deleteById(UserFollowStatus.class, userId);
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
        return APIService.getInstance().followUser(new FollowUserBody(
                arguments.getLong("userId")));
    }

    @Override
    protected User onSuccessRequest(Response<User> response) {
        // Only reached for a successful response, since BaseTask calls onSuccessRequest only then.
        App.trackAnalyticsEvent("User", "Follow");
        return super.onSuccessRequest(response);
    }
}

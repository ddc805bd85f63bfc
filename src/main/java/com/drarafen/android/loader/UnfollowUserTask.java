/*
 * Unfollows a user optimistically. execute saves a copy of the locally stored follow status,
 * stores a not-following status, then starts the request. If the request fails, onPostExecute puts
 * the saved status back, or deletes the entry when none existed before. A successful unfollow is
 * also logged as an analytics event.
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

public class UnfollowUserTask extends BaseUserTask<User> {
    public static final int ID = 420;
    /**
     * Follow status as it was before execute changed it, or null when none was stored;
     * onPostExecute uses it to roll back.
     */
    private UserFollowStatus prevState;

    public static Bundle createArguments(long userId) {
        Bundle args = new Bundle();
        args.putLong("userId", userId);
        return args;
    }

    /**
     * Reads the user id with the same key that createArguments writes.
     */
    public static long getUserId(Bundle arguments) {
        return arguments.getLong("userId");
    }


    public UnfollowUserTask(TaskResultListener taskListener, Bundle arguments) {
        super(taskListener, arguments);
    }

    public void execute() {
        long userId = getArguments().getLong("userId");
        // The snapshot must be taken before the local write below, or the rollback would restore
        // the new value.
        prevState = StorageService.getStatusById(UserFollowStatus.class, userId);
        // Cloned so the rollback copy is a separate object from the stored status.
        if (prevState != null) prevState = prevState.clone();

        // The local state changes before the server answers; the network call only starts at
        // super.execute().
        StorageService.createOrUpdate(new UserFollowStatus(userId, false));
        super.execute();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(TaskLoaderResult<User> result) {
        // On error the change is undone. With no earlier status, the entry that execute created is
        // deleted.
        if (result.isError()) {
            if (prevState != null) {
                StorageService.createOrUpdate(prevState);
            } else {
                //noinspection unchecked
                StorageService.deleteById(UserFollowStatus.class, getArguments().getLong("userId"));
            }
        }
        // Runs after the rollback, so the base handling sees the restored status.
        super.onPostExecute(result);
    }

    @Override
    protected Call<User> createRequest(Bundle arguments) throws Exception {
        return APIService.getInstance().unfollowUser(new FollowUserBody(
                arguments.getLong("userId")
        ));
    }

    @Override
    protected User onSuccessRequest(Response<User> response) {
        App.trackAnalyticsEvent("User", "Unfollow");
        return super.onSuccessRequest(response);
    }

    @Override
    public int getId() {
        return ID;
    }
}

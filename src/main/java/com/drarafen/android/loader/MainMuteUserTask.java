/*
 * Mutes a user through the API by sending the user id in a MuteUserBody. The returned User goes
 * through BaseUserTask, which updates the session only if it is the signed-in user or an
 * AuthenticatedUser. No local status is written first, unlike FollowUserTask.
 */
package com.drarafen.android.loader;

import android.os.Bundle;

import com.drarafen.android.model.User;
import com.drarafen.android.service.APIService;
import com.drarafen.android.service.model.MuteUserBody;

import retrofit2.Call;

public class MainMuteUserTask extends BaseUserTask<User> {
    public final static int ID = 445;

    public static Bundle createArguments(long userId) {
        Bundle bundle = new Bundle();
        bundle.putLong("userId", userId);
        return bundle;
    }

    public MainMuteUserTask(TaskResultListener listener, Bundle arguments) {
        super(listener, arguments);
    }

    @Override
    public int getId() {
        return ID;
    }

    @Override
    protected Call<User> createRequest(Bundle arguments) throws Exception {
        return APIService.getInstance().muteUser(
                new MuteUserBody(arguments.getLong("userId")));
    }
}

/*
 * Fetches one user by id. createArguments stores the id under "userId", and createRequest passes
 * it to the API's getUser call.
 */
package com.drarafen.android.loader;

import android.os.Bundle;

import com.drarafen.android.model.User;
import com.drarafen.android.service.APIService;

import retrofit2.Call;

public class UserLoadTask extends BaseUserTask<User> {
    public static final int ID = 430;

    public static Bundle createArguments(long userId) {
        Bundle args = new Bundle();
        args.putLong("userId", userId);
        return args;
    }


    public UserLoadTask(TaskResultListener taskListener, Bundle arguments) {
        super(taskListener, arguments);
    }

    @Override
    protected Call<User> createRequest(Bundle arguments) throws Exception {
        // A missing "userId" key reads as 0, and 0 is then requested.
        return APIService.getInstance().getUser(arguments.getLong("userId"));
    }

    @Override
    public int getId() {
        return ID;
    }
}

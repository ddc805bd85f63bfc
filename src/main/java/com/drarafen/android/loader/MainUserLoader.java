/*
 * Loads a single user by id through the Loader framework. BaseUserLoader then replaces the session
 * user if the loaded id matches it, or if the body is an AuthenticatedUser.
 */
package com.drarafen.android.loader;

import android.content.Context;
import android.os.Bundle;

import com.drarafen.android.model.User;
import com.drarafen.android.service.APIService;

import retrofit2.Call;

public class MainUserLoader extends BaseUserLoader<User> {
    public final static int ID = 430;

    public static Bundle createArguments(long userId) {
        Bundle bundle = new Bundle();
        bundle.putLong("userId", userId);
        return bundle;
    }

    public MainUserLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected Call<User> createRequest(Bundle arguments) throws Exception {
        // The id is read with getLong, so a Bundle without "userId" requests user 0.
        return APIService.getInstance().getUser(arguments.getLong("userId"));
    }
}

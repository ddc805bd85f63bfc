/*
 * Registers a new account. createArguments stores username, email and password in a Bundle, and
 * createRequest puts them in a CreateUserBody. That body is wrapped in a UserHolderBody before the
 * create-user call, which returns the new AuthenticatedUser.
 */
package com.drarafen.android.loader;

import android.content.Context;
import android.os.Bundle;

import com.drarafen.android.model.AuthenticatedUser;
import com.drarafen.android.service.APIService;
import com.drarafen.android.service.model.CreateUserBody;
import com.drarafen.android.service.model.UserHolderBody;

import retrofit2.Call;

public class SignUpLoader extends BaseUserLoader<AuthenticatedUser> {
    public static final int ID = 100;

    public static Bundle createArguments(String username, String email, String password) {
        Bundle args = new Bundle();
        args.putString("username", username);
        args.putString("email", email);
        args.putString("password", password);
        return args;
    }


    public SignUpLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected Call<AuthenticatedUser> createRequest(Bundle arguments) throws Exception {
        // The fields are nested one level inside the holder body, not sent at the top level of the
        // request.
        return APIService.getInstance().createUser(new UserHolderBody<>(new CreateUserBody(
                arguments.getString("username"),
                arguments.getString("email"),
                arguments.getString("password")
        )));
    }
}

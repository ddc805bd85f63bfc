/*
 * Signs a user in by email and password. createArguments stores both strings in a Bundle under the
 * keys "email" and "password", and createRequest reads them back into the body of the API
 * authentication call, whose result is an AuthenticatedUser.
 */
package com.drarafen.android.loader;

import android.content.Context;
import android.os.Bundle;

import com.drarafen.android.model.AuthenticatedUser;
import com.drarafen.android.service.APIService;
import com.drarafen.android.service.model.EmailAuthenticateBody;

import retrofit2.Call;

public class SignInEmailLoader extends BaseUserLoader<AuthenticatedUser> {
    /**
     * Loader id; it differs from every other loader and task id in this package.
     */
    public static final int ID = 200;

    public static Bundle createArguments(String email, String password) {
        Bundle args = new Bundle();
        args.putString("email", email);
        args.putString("password", password);
        return args;
    }


    public SignInEmailLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected Call<AuthenticatedUser> createRequest(Bundle arguments) throws Exception {
        // Reads the keys written by createArguments. A key that was never set gives null, and that
        // null goes into the body as is.
        return APIService.getInstance().authenticateEmail(new EmailAuthenticateBody(
                arguments.getString("email"),
                arguments.getString("password")
        ));
    }
}

/*
 * Signs a user in with a Facebook token. createArguments stores the token in a Bundle under
 * "token", and createRequest sends it to the Facebook authentication call, which returns an
 * AuthenticatedUser.
 */
package com.drarafen.android.loader;

import android.content.Context;
import android.os.Bundle;

import com.drarafen.android.model.AuthenticatedUser;
import com.drarafen.android.service.APIService;
import com.drarafen.android.service.model.FacebookAuthenticateBody;

import retrofit2.Call;

public class SignInFacebookLoader extends BaseUserLoader<AuthenticatedUser> {
    public static final int ID = 220;

    public static Bundle createArguments(String token) {
        Bundle args = new Bundle();
        args.putString("token", token);
        return args;
    }


    public SignInFacebookLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected Call<AuthenticatedUser> createRequest(Bundle arguments) throws Exception {
        // A Bundle built without createArguments has no "token" key, so the request body gets
        // null.
        return APIService.getInstance().authenticateFacebook(new FacebookAuthenticateBody(
                arguments.getString("token")
        ));
    }
}

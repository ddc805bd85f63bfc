/*
 * Asks the API to reset the password for an email address. The address goes into a Bundle under
 * "email", createRequest sends it in a ResetPasswordBody, and the server's NoticeInfo is the
 * result, not a user.
 */
package com.drarafen.android.loader;

import android.content.Context;
import android.os.Bundle;

import com.drarafen.android.model.NoticeInfo;
import com.drarafen.android.service.APIService;
import com.drarafen.android.service.model.ResetPasswordBody;

import retrofit2.Call;

/**
 * Extends BaseLoader instead of BaseUserLoader, because the result is a notice and not a signed-in
 * user.
 */
public class SignInRecoverPasswordLoader extends BaseLoader<NoticeInfo> {
    public static final int ID = 300;

    public static Bundle createArguments(String email) {
        Bundle args = new Bundle();
        args.putString("email", email);
        return args;
    }


    public SignInRecoverPasswordLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @SuppressWarnings("unused")
    public String getEmail() {
        return getArguments().getString("email");
    }

    @Override
    protected Call<NoticeInfo> createRequest(Bundle arguments) throws Exception {
        return APIService.getInstance().resetPassword(new ResetPasswordBody(
                arguments.getString("email")
        ));
    }
}

/*
 * Sends a password change to the API and expects no response body. The old and new passwords
 * travel in a Bundle from createArguments to createRequest, which wraps them in an
 * UpdatePasswordBody inside a UserHolderBody.
 */
package com.drarafen.android.loader;

import android.content.Context;
import android.os.Bundle;

import com.drarafen.android.service.APIService;
import com.drarafen.android.service.model.UpdatePasswordBody;
import com.drarafen.android.service.model.UserHolderBody;

import retrofit2.Call;

public class MyAccountUpdatePasswordLoader extends BaseLoader<Void> {

    public static final int ID = 810;

    public static Bundle createArguments(String oldPassword, String newPassword) {
        Bundle args = new Bundle();
        args.putString("oldPassword", oldPassword);
        args.putString("newPassword", newPassword);
        return args;
    }

    public MyAccountUpdatePasswordLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected Call<Void> createRequest(Bundle args) throws Exception {
        // Missing keys come back as null from getString and are passed into the body as they are.
        return APIService.getInstance().updatePassword(new UserHolderBody<>(new UpdatePasswordBody(
                args.getString("oldPassword"),
                args.getString("newPassword")
        )));
    }

}

/*
 * Task base for user responses that keeps the session in step with them, as BaseUserLoader does
 * for loaders. An AuthenticatedUser installs its token in APIService and becomes the session user.
 * Other users update the session only when their id matches it.
 */
package com.drarafen.android.loader;

import android.os.Bundle;

import com.drarafen.android.Session;
import com.drarafen.android.model.AuthenticatedUser;
import com.drarafen.android.model.User;
import com.drarafen.android.service.APIService;

import retrofit2.Response;

public abstract class BaseUserTask<U extends User> extends BaseTask<U> {

    public BaseUserTask(TaskResultListener listener, Bundle arguments) {
        super(listener, arguments);
    }

    @Override
    protected U onSuccessRequest(Response<U> response) {
        U user = super.onSuccessRequest(response);
        if (user instanceof AuthenticatedUser) {
            AuthenticatedUser aUser = (AuthenticatedUser) user;
            // The token is stored before the session user is set.
            APIService.setAuthorizeToken(aUser.getToken());
            Session.setUser(user);
        } else {
            User oldUser = Session.getUser();
            // With session user 7, a returned user 7 replaces it, while user 9 does not, so
            // loading another profile keeps the signed-in user.
            if (oldUser != null && oldUser.getId() == user.getId())
                Session.setUser(user);
        }
        return user;
    }
}

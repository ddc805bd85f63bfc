/*
 * Loader base for user responses that keeps the session in step with them. An AuthenticatedUser
 * body supplies the API authorization token and becomes the session user. Any other user replaces
 * the session user only when the ids match.
 */
package com.drarafen.android.loader;

import android.content.Context;
import android.os.Bundle;

import com.drarafen.android.Session;
import com.drarafen.android.model.AuthenticatedUser;
import com.drarafen.android.model.User;
import com.drarafen.android.service.APIService;

import retrofit2.Response;

public abstract class BaseUserLoader<U extends User> extends BaseLoader<U> {

    public BaseUserLoader(Context context, Bundle arguments) {
        super(context, arguments);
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
            // If the session user has id 7, a loaded user 7 replaces it, while a loaded user 9
            // leaves the session untouched.
            if (oldUser != null && oldUser.getId() == user.getId())
                Session.setUser(user);
        }
        return user;
    }
}

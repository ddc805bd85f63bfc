/*
 * Holds the signed-in user in static fields and keeps it in step with the persisted user model and
 * the API token. init, called from App.onCreate, restores the user from saved JSON, while setUser
 * either saves or wipes that state and announces the change. A UserRef derived from the user is
 * cached and dropped whenever the user changes or is announced as updated.
 */
package com.drarafen.android;

import android.support.annotation.Nullable;

import com.facebook.login.LoginManager;
import com.drarafen.android.event.UserUpdateEvent;
import com.drarafen.android.model.AuthenticatedUser;
import com.drarafen.android.model.User;
import com.drarafen.android.model.UserRef;
import com.drarafen.android.service.APIService;
import com.drarafen.android.service.PropertiesService;
import com.drarafen.android.service.StorageService;
import com.drarafen.android.util.ModelUtils;

public class Session {

    private static User user;
    private static UserRef userRef;
    private static long userRecordsChangeTime;

    private Session() {}

    static void init() {

        String userModelJSON = PropertiesService.getInstance().getUserModel();
        if(userModelJSON != null) {
            user = ModelUtils.convertFromJSON(User.class, userModelJSON);

            // If the saved JSON converts to null, the token is cleared too, so isLogged stays
            // false.
            APIService.setAuthorizeToken(user != null? PropertiesService.getInstance().getAPIToken() : null);
        }
    }

    public static boolean isLogged() {
        // Requires both a user and a token; a user set without a token is not logged in.
        return user != null && APIService.getAuthorizeToken() != null;
    }

    public static long getUserId() {

        // Returns -1 when no user is set.
        return user != null? user.getId() : -1;
    }

    @Nullable
    public static User getUser() {

        return user;
    }

    @Nullable
    public static UserRef getUserRef() {

        // Built lazily and cached; with no user it is null.
        if(userRef == null && user != null) userRef = new UserRef(user);
        return userRef;
    }

    public static void setUser(@Nullable User user) {

        Session.user = user;
        userRef = null;

        PropertiesService properties = PropertiesService.getInstance();

        if(user != null) {

            // Only an AuthenticatedUser is persisted and supplies a token; any other User is kept
            // in memory only and leaves the saved model and token as they were.
            if(user instanceof AuthenticatedUser) {

                properties.setUserModel(ModelUtils.convertToJSON(user));

                String apiToken = ((AuthenticatedUser)user).getToken();
                APIService.setAuthorizeToken(apiToken);
                properties.setAPIToken(apiToken);
            }

            notifyUserUpdated();

        } else {

            // Signing out clears the token, the saved model, the accepted flag, stored user
            // statuses and the Facebook login.
            APIService.setAuthorizeToken(null);

            properties.setUserModel(null);
            properties.setAPIToken(null);
            properties.setCredoAccepted(false);

            StorageService.clearUserStatuses();

            LoginManager.getInstance().logOut();
        }
    }

    public static void notifyUserUpdated() {

        userRef = null;
        // Posted as a Runnable on the main handler, so listeners see the update after the current
        // call returns, even when called on the main thread.
        App.getHandler().post(new UserUpdateEvent(user));
    }

    public static long getUserRecordsChangeTime() {
        return userRecordsChangeTime;
    }

    public static void onUserRecordsChanged() {

        // Wall-clock milliseconds of the last change, read back through getUserRecordsChangeTime.
        userRecordsChangeTime = System.currentTimeMillis();
    }
}

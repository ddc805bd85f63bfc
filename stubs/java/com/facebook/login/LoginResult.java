package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

/**
 * Stands in for the Facebook SDK's LoginResult (com.facebook.login): the token of a completed
 * login and the permissions it granted.
 */
public class LoginResult {

    private final AccessToken accessToken;
    private final Set<String> recentlyGrantedPermissions;

    LoginResult(AccessToken accessToken, Set<String> recentlyGrantedPermissions) {
        this.accessToken = accessToken;
        this.recentlyGrantedPermissions = recentlyGrantedPermissions;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return recentlyGrantedPermissions;
    }
}

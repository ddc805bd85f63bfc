package com.facebook;

import java.util.Set;

/**
 * Stands in for the Facebook SDK's AccessToken (com.facebook): the token a login hands out with
 * its granted permissions and expiry, kept as the current one until logout.
 */
public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final Set<String> permissions;
    private final long expiresAt;

    public AccessToken(String token, Set<String> permissions, long expiresAt) {
        this.token = token;
        this.permissions = permissions;
        this.expiresAt = expiresAt;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }
}

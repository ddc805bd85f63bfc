package com.facebook;

import android.content.Intent;

/**
 * Stands in for the Facebook SDK's CallbackManager (com.facebook): the handle a login callback is
 * registered under. Logins here complete without an activity result, so onActivityResult finds
 * none of its own and returns false.
 */
public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}

/*
 * Wraps the private "app" shared preferences file in a lazily created singleton with typed getters
 * and setters for the credo flag, the user model JSON, the API token, a recovered email and
 * per-user tutorial flags. Writes go through apply(), so they return before the data reaches disk.
 * The user model and the API token are returned only when the stored model version equals
 * USER_MODEL_VERSION. setUserModel writes that version, so both values stay hidden until a model
 * has been saved under the current version.
 */
package com.drarafen.android.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.drarafen.android.App;

/**
 * Interface for accessing shared preferences.
 *
 */
public class PropertiesService {

    @Nullable
    private static PropertiesService instance;

    /**
     * Synchronized so that concurrent first calls create a single instance, built from the
     * application context.
     */
    public synchronized static PropertiesService getInstance() {
        if (instance == null) {
            instance = new PropertiesService(App.getContext());
        }
        return instance;
    }

    private SharedPreferences prefs;

    private PropertiesService(final Context context) {
        prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    public boolean isCredoAccepted() {
        return prefs.getBoolean("credo_accepted", false);
    }

    public void setCredoAccepted(final boolean accepted) {
        prefs.edit()
                .putBoolean("credo_accepted", accepted)
                .apply();
    }

    /**
     * Raising this value makes getUserModel and getAPIToken return null for data saved under the
     * old version, until setUserModel is called again.
     */
    private static final int USER_MODEL_VERSION = 1;
    @Nullable
    public String getUserModel() {
        if (prefs.getInt("user_model_version", 0) == USER_MODEL_VERSION) {
            return prefs.getString("user_model", null);
        }
        else {
            return null;
        }
    }

    public void setUserModel(final String json) {
        // Saves model and remembers it's version
        prefs.edit()
                .putString("user_model", json)
                .putInt("user_model_version", USER_MODEL_VERSION)
                .apply();
    }

    /**
     * Uses the same version gate as the user model, so a token stored by setAPIToken stays hidden
     * until setUserModel has recorded the current version.
     */
    public String getAPIToken() {
        if (prefs.getInt("user_model_version", 0) == USER_MODEL_VERSION) {
            return prefs.getString("api_token", null);
        }
        else {
            return null;
        }
    }

    public void setAPIToken(final String token) {
        prefs.edit()
                .putString("api_token", token)
                .apply();
    }


    public void setRecoveredEmail(final String email) {
        prefs.edit().putString("recovered_email", email).apply();
    }


    @Nullable
    public String getRecoveredEmail() {
        return prefs.getString("recovered_email", null);
    }

    /**
     * The key is the prefix followed by the id, so id 42 gives "tutorial_feed_listened42" and each
     * user gets a separate flag that defaults to false.
     */
    public boolean isTutorialFeedListened(long userModelId) {
        return prefs.getBoolean("tutorial_feed_listened" + userModelId, false);
    }

    public void setTutorialFeedListened(long userModelId, boolean isTutorialListened) {
        prefs.edit().putBoolean("tutorial_feed_listened" + userModelId, isTutorialListened).apply();
    }
}

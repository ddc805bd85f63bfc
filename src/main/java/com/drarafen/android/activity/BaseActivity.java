/*
 * Applies the app-wide theme before views are built, and when the theme changed while the activity
 * was in the background, recreates it on resume. Otherwise, with a logged-in session, the volume
 * keys control the music stream. Permission results are passed on to a shared engine.
 */
package com.drarafen.android.activity;

import android.maview.permission.PermissionsEngine;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.app.AppCompatActivity;

import com.drarafen.android.App;
import com.drarafen.android.Session;
import com.drarafen.android.util.ControlsViewUtils;

public abstract class BaseActivity extends AppCompatActivity {
	@StyleRes
	private int themeId;

	@Override
	protected void onCreate(@Nullable Bundle state) {
		// The id is stored for the comparison in onResume; setTheme must run before super.onCreate
		// so that restored views inflate with this theme.
		setTheme(themeId = ControlsViewUtils.getAppThemeId());
		super.onCreate(state);
	}

	@Override
	protected void onResume() {
		super.onResume();
		int newThemeId = ControlsViewUtils.getAppThemeId();
		if (themeId != newThemeId) {
			// The application context also gets the new theme, and recreate() then runs onCreate
			// again, which stores the new id.
			App.getContext().setTheme(newThemeId);
			recreate();
		} else if (Session.isLogged()) setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/** Hands results on to PermissionsEngine, whose events let PermitButtons replay their clicks. */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionsEngine.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}

/*
 * Opens a record from an incoming link, taking the record id from the URI's first path segment. A
 * logged-in user gets a splash fragment that opens the record. Otherwise the link is forwarded to
 * sign-in. A URI with no path segments just closes the activity.
 */
package com.drarafen.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.drarafen.android.R;
import com.drarafen.android.Session;
import com.drarafen.android.fragment.SplashOpenRecordFragment;

public class DeeplinkActivity extends BaseActivity {
	@Override
	protected void onCreate(@Nullable Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.splash);
		// Only on first creation; after a restore the fragment already exists.
		if (state == null) {
			Uri uri = getIntent().getData();
			if (uri == null || uri.getPathSegments().size() < 1) {
				finish();
				return;
			}
			if (!Session.isLogged()) {
				Intent intent = new Intent(this, SignInActivity.class);
				intent.setData(uri);
				startActivity(intent);
				// Finishing leaves only sign-in on the back stack, and the URI travels on with its
				// intent.
				finish();
			} else {
				// For example, the path "/abc/def" gives "abc".
				String recordId = uri.getPathSegments().get(0);
				getSupportFragmentManager().beginTransaction().add(R.id.splash_content, SplashOpenRecordFragment.createInstance(recordId), "openRecord").commit();
			}
		}
	}
}

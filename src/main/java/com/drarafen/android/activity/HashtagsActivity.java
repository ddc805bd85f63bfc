/*
 * Hosts the hashtags fragment for a record. After recreation, the fragment is found again by its
 * tag, so it is not added twice. The analytics event fires only when a new fragment is created.
 */
package com.drarafen.android.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.drarafen.android.App;
import com.drarafen.android.R;
import com.drarafen.android.fragment.HashtagsFragment;

public class HashtagsActivity extends BaseActivity {
	public static final String EXTRA_RECORD_ID = "RecordId";
	private HashtagsFragment fragment;

	@Override
	protected void onCreate(@Nullable Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.base_overdraw);
		fragment = (HashtagsFragment) getSupportFragmentManager().findFragmentByTag("hashtags");
		if (fragment == null) {
			App.trackAnalyticsEvent("Hashtags", "Opened");
			long recordId = getIntent().getLongExtra(EXTRA_RECORD_ID, 0);
			fragment = HashtagsFragment.createInstance(recordId);
			getSupportFragmentManager().beginTransaction().add(R.id.base_content, fragment, "hashtags").commit();
		}
	}

	@Override
	public void onBackPressed() {
		// A true result from saveHashtags consumes the back press; otherwise the activity closes
		// normally.
		if (fragment.saveHashtags()) return;
		super.onBackPressed();
	}
}

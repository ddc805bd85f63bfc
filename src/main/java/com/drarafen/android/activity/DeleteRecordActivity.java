/*
 * Hosts a DeleteRecordFragment for the record whose id arrives in EXTRA_RECORD_ID, adding it only
 * on first creation.
 */
package com.drarafen.android.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.drarafen.android.R;
import com.drarafen.android.fragment.DeleteRecordFragment;

public class DeleteRecordActivity extends BaseActivity {
	public static final String EXTRA_RECORD_ID = "RecordId";

	@Override
	protected void onCreate(@Nullable Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.base_overdraw);
		if (state == null) {
			// A missing extra yields 0, which is passed on unchanged.
			long recordId = getIntent().getLongExtra(EXTRA_RECORD_ID, 0);
			DeleteRecordFragment fragment = DeleteRecordFragment.createInstance(recordId);
			getSupportFragmentManager().beginTransaction().add(R.id.base_content, fragment).commit();
		}
	}
}

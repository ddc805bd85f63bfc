/*
 * Hosts a ShareRecordFragment built from the Record passed in the launching intent.
 */
package com.drarafen.android.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.drarafen.android.R;
import com.drarafen.android.fragment.ShareRecordFragment;
import com.drarafen.android.model.Record;

public class ShareRecordActivity extends BaseActivity {
  public static final String EXTRA_RECORD = "Record";

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.base_overdraw);

    if (savedInstanceState == null) {
      // The Record arrives as a Parcelable under EXTRA_RECORD; if the extra is absent, null is
      // handed to the fragment.
      Record record = getIntent().getParcelableExtra(EXTRA_RECORD);

      getSupportFragmentManager()
          .beginTransaction()
          .add(R.id.base_content, ShareRecordFragment.createInstance(record), "shareRecord")
          .commit();
    }
  }
}

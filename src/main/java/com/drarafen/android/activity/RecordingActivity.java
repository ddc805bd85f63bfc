/*
 * Hosts a RecordingFragment configured from the launching intent and turns both back and up
 * navigation into cancelling the recording. The EXTRA_ constants name intent extras; only the
 * audio filter and the admin flag are read here.
 */
package com.drarafen.android.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.drarafen.android.R;
import com.drarafen.android.fragment.RecordingFragment;
import com.drarafen.android.model.AudioEffectType;

public class RecordingActivity extends BaseActivity {
  public static final String EXTRA_RECORD_FILE     = "RecordFile";
  public static final String EXTRA_AUDIO_FILTER    = "AudioFilter";
  public static final String EXTRA_FOR_ADMIN       = "ForAdmin";
  public static final String EXTRA_RECORD_LENGTH   = "RecordLength";
  public static final String EXTRA_RECORD_TYPE     = "RecordType";

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.base_overdraw);

    if (savedInstanceState == null) {
      // A missing filter extra yields null and a missing admin flag defaults to false; both are
      // passed straight to the fragment.
      AudioEffectType audioEffectType = (AudioEffectType)getIntent()
          .getSerializableExtra(EXTRA_AUDIO_FILTER);
      boolean isAdmin = getIntent().getBooleanExtra(EXTRA_FOR_ADMIN, false);

      getSupportFragmentManager()
          .beginTransaction()
          .add(
              R.id.base_content,
              RecordingFragment.createInstance(audioEffectType, isAdmin),
              "recording")
          .commit();
    }
  }

  @Override public boolean onSupportNavigateUp() {
    // Up navigation reuses the back logic so both cancel the recording the same way.
    onBackPressed();

    return true;
  }

  @Override public void onBackPressed() {
    RecordingFragment fragment
        = (RecordingFragment)getSupportFragmentManager().findFragmentByTag("recording");

    if (fragment != null) {
      // While the fragment exists, back only cancels and does not call super, so the activity is
      // not finished here.
      fragment.cancelRecording();
    } else {
      super.onBackPressed();
    }
  }
}

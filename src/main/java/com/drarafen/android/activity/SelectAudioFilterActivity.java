/*
 * Hosts a SelectAudioFilterFragment on first creation. EXTRA_AUDIO_FILTER only names an extra key
 * and is not read here.
 */
package com.drarafen.android.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.drarafen.android.R;
import com.drarafen.android.fragment.SelectAudioFilterFragment;

public class SelectAudioFilterActivity extends BaseActivity {
  public static final String EXTRA_AUDIO_FILTER = "AudioFilter";

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.base_overdraw);

    if (savedInstanceState == null) {
      // The fragment is added without a tag, so findFragmentByTag cannot find it.
      getSupportFragmentManager()
          .beginTransaction()
          .add(R.id.base_content, new SelectAudioFilterFragment())
          .commit();
    }
  }
}

/*
 * Hosts a SplashFragment, adding it only on first creation so a recreated activity keeps the
 * restored fragment instead of stacking a second one.
 */
package com.drarafen.android.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.drarafen.android.R;
import com.drarafen.android.fragment.SplashFragment;

public class SplashActivity extends BaseActivity {
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.base);

    if (savedInstanceState == null) {
      getSupportFragmentManager()
          .beginTransaction()
          .add(R.id.base_content, new SplashFragment(), "splash")
          .commit();
    }
  }
}

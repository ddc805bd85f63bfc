/*
 * Hosts a SearchFragment and records an analytics event when search is opened.
 */
package com.drarafen.android.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.drarafen.android.App;
import com.drarafen.android.R;
import com.drarafen.android.fragment.SearchFragment;

public class SearchActivity extends BaseActivity {
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.base);

    if (savedInstanceState == null) {
      // Logged only on first creation, so a rotation does not count as another opening.
      App.trackAnalyticsEvent("Search", "Opened");

      getSupportFragmentManager()
          .beginTransaction()
          .add(R.id.base_content, new SearchFragment(), "search")
          .commit();
    }
  }
}

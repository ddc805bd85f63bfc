/*
 * Shows the sign-in screen, and also shows a message about the shared link when the activity is
 * launched with a data URI.
 */
package com.drarafen.android.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.pelderix.android.support.fragment.AlertDialogFragment;
import com.drarafen.android.R;
import com.drarafen.android.fragment.SignInFragment;

public class SignInActivity extends BaseActivity {
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.base_overdraw);

    if (savedInstanceState == null) {
      getSupportFragmentManager()
          .beginTransaction()
          .add(R.id.base_content, new SignInFragment(), "signIn")
          .commit();

      // Intent data is present when the activity was opened through a link. The dialog is shown
      // only on first creation because the fragment manager restores a dialog that is already
      // shown.
      if (getIntent().getData() != null) {
        new AlertDialogFragment.Builder()
            .setMessage(getString(R.string.sign_in_share_link_message))
            .create()
            .show(getSupportFragmentManager(), "shareLinkMessage");
      }
    }
  }
}

/*
 * Shows the signed-in user's own chat in a single UserChatFragment and starts UserChatService on
 * first creation. After recreation the fragment is found again by its tag. Both activity-launch
 * paths pause its UI before leaving.
 */
package com.drarafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.drarafen.android.R;
import com.drarafen.android.Session;
import com.drarafen.android.fragment.UserChatFragment;
import com.drarafen.android.service.UserChatService;

public class MyChatActivity extends BaseActivity {
  private UserChatFragment contentFragment;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.base);

    // After a configuration change the fragment manager has already restored the fragment, so a
    // lookup by the same tag used below recovers it.
    contentFragment = (UserChatFragment)getSupportFragmentManager()
        .findFragmentByTag("superChat");

    if (savedInstanceState == null) {
      contentFragment = UserChatFragment.createInstance(Session.getUserRef(), false);
      getSupportFragmentManager()
          .beginTransaction()
          .add(R.id.base_content, contentFragment, "superChat")
          .commit();
    }

    if (savedInstanceState == null) {
      // Started only on first creation, not again on each recreation.
      startService(new Intent(this, UserChatService.class));
    }
  }

  @Override public void startActivityForResult(Intent intent, int requestCode) {
    if (contentFragment != null) {
      // Runs before the launch so the chat UI is paused ahead of the new screen.
      contentFragment.onPauseUI();
    }
    super.startActivityForResult(intent, requestCode);
  }

  @Override public void startActivityFromFragment(Fragment fragment, Intent intent,
      int requestCode, @Nullable Bundle options) {
    if (contentFragment != null) {
      contentFragment.onPauseUI();
    }
    super.startActivityFromFragment(fragment, intent, requestCode, options);
  }
}

/*
 * Shows a chat with the user passed in the intent through a UserChatFragment and starts
 * UserChatService on first creation. The chat UI is paused before other activities are launched.
 */
package com.drarafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.drarafen.android.R;
import com.drarafen.android.fragment.UserChatFragment;
import com.drarafen.android.model.UserRef;
import com.drarafen.android.service.UserChatService;

public class UserChatActivity extends BaseActivity {
  public static final String EXTRA_USER         = "User";
  public static final String EXTRA_FROM_CHANNEL = "FromChannel";

  private UserChatFragment contentFragment;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.base);

    contentFragment = (UserChatFragment)getSupportFragmentManager()
        .findFragmentByTag("superChat");

    // The fragment is created whenever the tag lookup finds none, not only when there is no saved
    // state. On recreation the restored fragment is reused.
    if (contentFragment == null) {
      // A missing user extra yields null and a missing from-channel flag defaults to false.
      contentFragment = UserChatFragment.createInstance(
          (UserRef)getIntent().getParcelableExtra(EXTRA_USER),
          getIntent().getBooleanExtra(EXTRA_FROM_CHANNEL, false));
      getSupportFragmentManager()
          .beginTransaction()
          .add(R.id.base_content, contentFragment, "superChat")
          .commit();
    }

    if (savedInstanceState == null) {
      startService(new Intent(this, UserChatService.class));
    }
  }

  @Override public void startActivityForResult(Intent intent, int requestCode) {
    if (contentFragment != null) {
      // Both launch overrides pause the chat UI before delegating, covering launches from the
      // activity and launches made from fragments.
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

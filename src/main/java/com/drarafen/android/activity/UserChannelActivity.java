/*
 * Hosts a UserChannelFragment for one user. The user is identified by a UserRef parcelable or by a
 * bare id in the launching intent, along with an optional record token and a from-chat flag.
 */
package com.drarafen.android.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.drarafen.android.R;
import com.drarafen.android.fragment.UserChannelFragment;
import com.drarafen.android.model.UserRef;

public class UserChannelActivity extends BaseActivity {
  public static final String EXTRA_USER              = "User";
  public static final String EXTRA_USER_ID           = "UserId";
  public static final String EXTRA_PLAY_RECORD_TOKEN = "PlayRecordToken";
  public static final String EXTRA_FROM_CHAT         = "FromChat";

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.base);

    if (savedInstanceState == null) {
      UserRef userRef = getIntent().getParcelableExtra(EXTRA_USER);
      // A UserRef takes precedence; without one, the UserId extra is used, defaulting to 0. For
      // example, an intent with only UserId 42 gives a null userRef and userId 42.
      long userId = userRef != null ? userRef.getId() : getIntent().getLongExtra(EXTRA_USER_ID, 0);

      getSupportFragmentManager()
          .beginTransaction()
          .add(R.id.base_content,
              UserChannelFragment.createInstance(
                  userId,
                  userRef,
                  getIntent().getStringExtra(EXTRA_PLAY_RECORD_TOKEN),
                  getIntent().getBooleanExtra(EXTRA_FROM_CHAT, false)),
              "userChannel")
          .commit();
    }
  }
}

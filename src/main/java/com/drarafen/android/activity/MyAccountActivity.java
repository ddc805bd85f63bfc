/*
 * Hosts MyAccountFragment in the base layout, creating it once per activity and telling it when
 * the activity is finishing.
 */
package com.drarafen.android.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.drarafen.android.R;
import com.drarafen.android.fragment.MyAccountFragment;

public class MyAccountActivity extends BaseActivity {
    private MyAccountFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base);

        // The "myAccount" tag is checked first because after recreation the fragment manager has
        // restored the old fragment, and adding a new one would stack a second copy.
        this.fragment = (MyAccountFragment) this.getSupportFragmentManager().findFragmentByTag("myAccount");
        if (this.fragment == null) {
            this.getSupportFragmentManager().beginTransaction()
                    .add(R.id.base_content, this.fragment = new MyAccountFragment(), "myAccount")
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // isFinishing() is false when the activity is destroyed only to be recreated, so
        // onFinishActivity runs only when the activity is finishing.
        if (this.fragment != null && this.isFinishing()) {
            this.fragment.onFinishActivity();
        }
    }
}

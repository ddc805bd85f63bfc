/*
 * Hosts a TutorialFragment and treats a mostly horizontal fling anywhere on the activity as back,
 * which then opens MainActivity. Touch events reach the GestureDetector through onTouchEvent.
 */
package com.drarafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.drarafen.android.R;
import com.drarafen.android.fragment.TutorialFragment;

public class TutorialActivity extends BaseActivity {
  private GestureDetector gestureDetector;

  private GestureDetector.SimpleOnGestureListener gestureListener
      = new GestureDetector.SimpleOnGestureListener()
  {
    @Override public boolean onDown(MotionEvent e) {
      return true;
    }

    @Override public boolean onFling(
        MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      // A fling counts when horizontal travel exceeds 150 and vertical travel stays under 200, in
      // either direction. For example, moving x from 300 to 100 and y from 400 to 450 gives 200
      // and 50 and triggers back.
      if (Math.abs(e1.getX() - e2.getX()) > 150 && Math.abs(e1.getY() - e2.getY()) < 200) {
        onBackPressed();
      }
      return false;
    }
  };

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.base_overdraw);

    if (savedInstanceState == null) {
      getSupportFragmentManager()
          .beginTransaction()
          .add(R.id.base_content, new TutorialFragment(), "tutorial")
          .commit();
    }

    gestureDetector = new GestureDetector(this, gestureListener);
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    // The detector runs before the || so it sees every event even when super consumes it.
    boolean gestureProcessed = gestureDetector.onTouchEvent(event);

    return super.onTouchEvent(event) || gestureProcessed;
  }

  @Override public void onBackPressed() {
    super.onBackPressed();

    // MainActivity is started after the default back handling, so leaving by back or by fling
    // lands on the main screen.
    startActivity(new Intent(this, MainActivity.class));
  }
}

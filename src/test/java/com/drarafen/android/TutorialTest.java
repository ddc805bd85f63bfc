/*
 * Exercises TutorialFragment's player: play, pause and repeat on its MediaPlayer, the Visualizer
 * feeding the visualizer view, rewinding at the end of the track, and a swipe that leaves for the
 * feed. open logs in, launches TutorialActivity, answers the permission prompt, and returns the
 * fragment tagged "tutorial". The private fields player, visualizer and aimData are read by
 * reflection through Host.field. swipe synthesises a touch gesture on the top activity.
 */
package com.drarafen.android;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.drarafen.android.activity.MainActivity;
import com.drarafen.android.activity.TutorialActivity;
import com.drarafen.android.fragment.TutorialFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowVisualizer;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TutorialTest extends AppTest {

    @Test
    public void playsPausesRepeatsWithVisualizerAndFlingOpensFeed() throws Exception {
        TutorialFragment tutorial = open(true);
        View play = tutorial.playView;
        host.click(R.id.tutorial_playback_play);
        MediaPlayer player = (MediaPlayer) Host.field(tutorial, "player");
        assertTrue(player.isPlaying() && play.isSelected());
        Visualizer visualizer = (Visualizer) Host.field(tutorial, "visualizer");
        assertTrue(visualizer.getEnabled());
        // the audio device captures the player's output
        shadowOf(visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                // Every FFT byte is non-zero, so each value the view derives from the capture
                // should be positive.
                Arrays.fill(fft, (byte) 90);
                return Visualizer.SUCCESS;
            }
        });
        shadowOf(visualizer).triggerDataCapture();
        assertTrue(Arrays.stream((double[]) Host.field(tutorial.visualizerView, "aimData")).allMatch(v -> v > 0));

        // Letting 500 ms pass makes the paused position greater than zero, so repeat can be shown
        // to jump back.
        host.run(500);
        host.click(R.id.tutorial_playback_play);
        assertFalse(player.isPlaying() || play.isSelected());
        int paused = player.getCurrentPosition();
        assertTrue(paused > 0);
        host.click(R.id.tutorial_playback_repeat);
        assertTrue(player.isPlaying() && play.isSelected() && player.getCurrentPosition() < paused);

        // A mostly horizontal swipe leaves for MainActivity, while the mostly vertical one in the
        // second test keeps the tutorial.
        swipe(300, 20);
        host.await(MainActivity.class);
    }

    @Test
    public void endRewindsVerticalSwipeStaysBackOpensFeedAndRefusalOffersSettings() throws Exception {
        TutorialFragment tutorial = open(false);
        // With the permission refused, the last external intent opens the app's settings page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, host.external.get(host.external.size() - 1).getAction());
        host.click(R.id.tutorial_playback_repeat);
        MediaPlayer player = (MediaPlayer) Host.field(tutorial, "player");
        // Repeat then plays to the end of the track, after which play deselects, the player stops
        // and the position is back at 0.
        assertTrue(host.until(() -> !tutorial.playView.isSelected(), 5000));
        assertFalse(player.isPlaying());
        assertEquals(0, player.getCurrentPosition());

        swipe(20, 300);
        assertTrue(host.top() instanceof TutorialActivity);
        host.back();
        host.await(MainActivity.class);
    }

    private TutorialFragment open(boolean grant) throws Exception {
        logIn("ann");
        host = Host.launch(TutorialActivity.class);
        TutorialActivity activity = host.await(TutorialActivity.class);
        host.answerPermissions(grant, false);
        return (TutorialFragment) activity.getSupportFragmentManager().findFragmentByTag("tutorial");
    }

    private void swipe(int dx, int dy) {
        Activity activity = host.top();
        long down = SystemClock.uptimeMillis();
        int x = 20, y = 20;
        // Five events are sent: DOWN at i=0, MOVE for i=1 to 3 and UP at i=4, each 25 ms apart,
        // moving by quarters of the distance; with dx=300, x runs 20, 95, 170, 245, 320.
        for (int i = 0, action = MotionEvent.ACTION_DOWN; i <= 4; action = ++i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP) {
            MotionEvent event = MotionEvent.obtain(down, down + 25 * i, action, x + dx * i / 4f, y + dy * i / 4f, 0);
            activity.dispatchTouchEvent(event);
            // Each event goes back to the pool once it has been dispatched.
            event.recycle();
        }
        host.step();
    }
}

/*
 * Tests the main screen's navigation drawer and the feed's gestures. One test checks that the
 * followers, followings and fans counts reflect changes made on the server and that each drawer
 * row opens MyChannelActivity on its matching tab. Another covers search, the feedback mail, the
 * share intent and sign-out, which must stop the app's services. A third dispatches raw touch
 * events for a double tap and an upward fling. openFeed launches MainActivity, text reads a
 * TextView of the top activity, and touch sends one single-pointer event.
 */
package com.drarafen.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.drarafen.android.activity.MainActivity;
import com.drarafen.android.activity.MyChannelActivity;
import com.drarafen.android.activity.MyChatActivity;
import com.drarafen.android.activity.SearchActivity;
import com.drarafen.android.activity.SignInActivity;
import com.drarafen.android.model.AuthenticatedUser;
import com.drarafen.android.service.API;
import com.drarafen.android.service.APIService;
import com.drarafen.android.service.MainService;
import com.drarafen.android.service.MediaConnectService;
import com.drarafen.android.service.PlaybackService;
import com.drarafen.android.service.model.FanUserBody;
import com.drarafen.android.service.model.FollowUserBody;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The drawer and the feed's gestures. */
public class DrawerTest extends AppTest {

    private MainActivity openFeed() {
        host = Host.launch(MainActivity.class);
        return host.await(MainActivity.class);
    }

    /**
     * Reads the view from host.top(), so the activity on top must contain that id.
     */
    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    @Test
    public void countsAreReloadedAndOpenTheirChannelTabs() throws Exception {
        AuthenticatedUser bob = signUp("bob");
        AuthenticatedUser ann = logIn("ann");
        API api = APIService.getInstance();
        // These calls go through the shared client after ann's log in, so ann follows bob and fans
        // him. The as(bob, ...) call makes bob follow ann, which leaves each count at 1.
        api.followUser(new FollowUserBody(bob.getId())).execute();
        api.addFan(new FanUserBody(bob.getId())).execute();
        as(bob, a -> a.followUser(new FollowUserBody(ann.getId())));
        openFeed();
        // The counts are reloaded after the feed opens. The test waits on the followers count, and
        // the other two counts are then checked once.
        assertTrue(host.until(() -> text(R.id.main_navigation_followers_count).equals("1"), 10000));
        assertEquals("1", text(R.id.main_navigation_followings_count));
        assertEquals("1", text(R.id.main_navigation_fans_count));
        // The rows are ordered so that row index + 1 is the tab number. For example, followers at
        // index 2 must open the fragment tagged "Tab3".
        int[] rows = {R.id.main_navigation_records, R.id.main_navigation_followings, R.id.main_navigation_followers,
                R.id.main_navigation_fans};
        for (int tab = 1; tab <= rows.length; tab++) {
            host.click(rows[tab - 1]);
            MyChannelActivity channel = host.await(MyChannelActivity.class);
            assertTrue(channel.getSupportFragmentManager().findFragmentByTag("Tab" + tab).isVisible());
            host.back();
            host.await(MainActivity.class);
        }
    }

    @Test
    public void searchMailShareAndSignOut() throws Exception {
        logIn("ann");
        openFeed();
        host.click(R.id.main_menu_search);
        host.await(SearchActivity.class);
        host.back();
        host.await(MainActivity.class);
        // Feedback and share each leave an intent in host.external, and the main screen stays on
        // top, so host.top() below is still MainActivity.
        host.click(R.id.main_navigation_feedback);
        host.click(R.id.main_navigation_share);
        Activity main = host.top();
        // Feedback is a mailto link to the configured feedback address.
        assertTrue(host.external.stream().anyMatch(i -> i.getData() != null && i.getData().toString().startsWith(
                "mailto:" + main.getString(R.string.config_feedback_email))));
        // The share text must end with the app's store link, which ends with its package name.
        assertTrue(host.external.stream().anyMatch(i -> Intent.ACTION_SEND.equals(i.getAction())
                && i.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + main.getPackageName())));
        host.click(R.id.main_navigation_sign_out);
        // Sign-out asks for confirmation, so the positive button is pressed before the sign-in
        // screen can appear.
        RecordTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
        host.await(SignInActivity.class);
        assertFalse(Session.isLogged());
        // After sign-out, none of the three services may still be running.
        assertNull(host.service(MainService.class));
        assertNull(host.service(PlaybackService.class));
        assertNull(host.service(MediaConnectService.class));
    }

    @Test
    public void doubleTapTogglesToolbarsAndUpwardFlingOpensMyChat() throws Exception {
        logIn("ann");
        MainActivity main = openFeed();
        // Both taps are at y=150, each 50 ms long and 70 ms apart, which must count as a double
        // tap.
        long t = SystemClock.uptimeMillis();
        touch(main, t, MotionEvent.ACTION_DOWN, 150);
        touch(main, t + 50, MotionEvent.ACTION_UP, 150);
        touch(main, t + 120, MotionEvent.ACTION_DOWN, 150);
        touch(main, t + 170, MotionEvent.ACTION_UP, 150);
        // Waits 600 ms for the toolbar animation. Both toolbars must then be fully opaque.
        host.run(600);
        assertEquals(1f, main.findViewById(R.id.main_top_toolbar).getAlpha(), 0);
        assertEquals(1f, main.findViewById(R.id.main_bottom_toolbar).getAlpha(), 0);
        // A second later a fling moves from y=400 to y=250 in 40 ms, 150 px upward. It must open
        // the user's own chat.
        t += 1000;
        touch(main, t, MotionEvent.ACTION_DOWN, 400);
        touch(main, t + 20, MotionEvent.ACTION_MOVE, 330);
        touch(main, t + 40, MotionEvent.ACTION_UP, 250);
        host.await(MyChatActivity.class);
    }

    private static void touch(Activity activity, long time, int action, float y) {
        // A single pointer at x=100 with no meta state. The event is recycled after dispatch
        // because obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(time, time, action, 100, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }
}

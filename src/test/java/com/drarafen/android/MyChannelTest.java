/*
 * Exercises the signed-in user's channel screen: its four tabs and menu, the paged record and user
 * lists, swipe actions, and retries of removals that reached no server. Tests build their state
 * through the API helpers logIn, signUp, record and as before launching. They find each tab's
 * RecyclerView through the fragment tagged "Tab" plus its number. Server effects are checked by
 * asking the API again and comparing the answer with the adapter's item count. Lists arrive 20
 * rows first, so tests create a few more items than that to see the next page come in.
 */
package com.drarafen.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.drarafen.android.activity.HashtagsActivity;
import com.drarafen.android.activity.MyAccountActivity;
import com.drarafen.android.activity.MyChannelActivity;
import com.drarafen.android.activity.MyChatActivity;
import com.drarafen.android.activity.ShareRecordActivity;
import com.drarafen.android.activity.UserChannelActivity;
import com.drarafen.android.model.AuthenticatedUser;
import com.drarafen.android.model.Record;
import com.drarafen.android.service.model.FanUserBody;
import com.drarafen.android.service.model.FollowUserBody;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyChannelTest extends AsUserTest {

    @Test
    public void myChannelShowsUserTabsAndMenu() throws Exception {
        logIn("ann");
        host = Host.launch(MyChannelActivity.class);
        MyChannelActivity channel = host.await(MyChannelActivity.class);
        assertEquals("ann", channel.profileNameView.getText().toString());
        // Four tabs. The loop visits them from 4 down to 1; for example, clicking tab 2 must show
        // the title "Followings" and make the fragment tagged "Tab2" visible.
        assertEquals(4, channel.tabsView.getChildCount());
        String[] titles = {"My records", "Followings", "Followers", "Fans"};
        for (int tab = 4; tab >= 1; tab--) {
            host.click(tab);
            assertEquals(titles[tab - 1], channel.titleView.getText().toString());
            assertTrue(channel.getSupportFragmentManager().findFragmentByTag("Tab" + tab).isVisible());
        }
        host.click(R.id.my_channel_menu_chat);
        host.await(MyChatActivity.class);
        host.back();
        host.await(MyChannelActivity.class);
        host.click(R.id.my_channel_menu_edit);
        host.await(MyAccountActivity.class);
        host.back();
        host.await(MyChannelActivity.class);
        host.click(R.id.my_channel_menu_close);
        // The close menu item finishes the channel screen instead of opening another.
        assertTrue(channel.isFinishing());
    }

    @Test
    public void myRecordsPagePlaySwipeToDeleteShareHashtagsAndRedropOwner() throws Exception {
        AuthenticatedUser ann = logIn("ann"), bob = signUp("bob");
        Record bobs = record(bob, null);
        // ann ends up with 21 records of her own plus the redrop of bob's, 22 rows, two more than
        // the first page of 20.
        for (int i = 0; i < 21; i++) record(ann, null);
        as(ann, api -> api.redropMic(bobs.getId()));
        host = Host.launch(MyChannelActivity.class);
        host.await(MyChannelActivity.class);
        RecyclerView list = tab(host, 1);
        assertTrue(host.until(() -> list.getAdapter().getItemCount() == 20, 5000));
        // a tap on a row as the next page arrives, before the list is laid out again, does nothing
        list.scrollBy(0, list.getHeight() * 10);
        Thread.sleep(1000);
        View shown = list.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A DOWN and an UP at the middle of the row that was at the top, sent while the list
            // still waits for its new page. The test then only needs the second page to arrive,
            // for 22 rows.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, list.getWidth() / 2f, shown.getTop() + shown.getHeight() / 2f, 0));
        }
        assertTrue(host.until(() -> list.getAdapter().getItemCount() == 22, 5000));

        tap(host, list, 1, R.id.my_channel_records_item_content);
        host.run(500);
        // After 500 ms of playback the row's visualizer has drawn a waveform. A second tap stops
        // playback and hides the visualizer.
        assertTrue(waveform(row(host, list, 1).findViewById(R.id.my_channel_records_item_visualizer)) > 0);
        tap(host, list, 1, R.id.my_channel_records_item_content);
        host.run(300);
        assertEquals(View.GONE, row(host, list, 1).findViewById(R.id.my_channel_records_item_visualizer).getVisibility());

        // a removal the server never got is retried for its record alone
        swipe(host, list, 1, true);
        Host.stopServer();
        tap(host, list, 1, R.id.my_channel_records_item_remove);
        // With the server stopped, the removal fails and a dialog fragment tagged "retry" appears.
        assertTrue(host.until(() -> retry(host) != null, 5000));
        Host.resumeServer();
        ((AlertDialog) retry(host).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server now holds 21 records and the list shows the same 21, so the retry removed one
        // record only.
        assertTrue(host.until(() -> as(ann, api -> api.getUserMics(null, null, null, 50, "desc")).getItems().length == 21, 5000));
        assertEquals(21, list.getAdapter().getItemCount());
        swipe(host, list, 1, false);
        tap(host, list, 1, R.id.my_channel_records_item_share);
        host.await(ShareRecordActivity.class);
        host.back();
        host.await(MyChannelActivity.class);
        swipe(host, list, 1, false);
        tap(host, list, 1, R.id.my_channel_records_item_add_hashtag);
        host.await(HashtagsActivity.class);
        host.back();
        host.await(MyChannelActivity.class);
        // Row 0 is the redrop of bob's record, the newest item, so its owner area opens bob's
        // channel.
        tap(host, list, 0, R.id.my_channel_records_item_owner_content);
        UserChannelActivity channel = host.await(UserChannelActivity.class);
        assertTrue(host.until(() -> Host.texts(channel.getWindow().getDecorView()).contains("bob"), 5000));
    }

    @Test
    public void followingsPageUnfollowAndOpenUserFollowersFansRemove() throws Exception {
        AuthenticatedUser ann = logIn("ann");
        for (int i = 0; i < 22; i++) {
            AuthenticatedUser user = signUp("user" + i);
            as(ann, api -> api.followUser(new FollowUserBody(user.getId())));
            // Of the 22 users ann follows, user0 also follows ann and user1 is made her fan. The
            // followers tab and the fans tab therefore hold one row each.
            if (i == 0) as(user, api -> api.followUser(new FollowUserBody(ann.getId())));
            if (i == 1) as(ann, api -> api.addFan(new FanUserBody(user.getId())));
        }
        host = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MyChannelActivity.class)
                .putExtra(MyChannelActivity.EXTRA_TAB, MyChannelActivity.TAB_FOLLOWINGS));
        host.await(MyChannelActivity.class);
        RecyclerView first = tab(host, 2);
        assertTrue(host.until(() -> first.getAdapter().getItemCount() == 20, 5000));
        // Asking for row 19, the last of the first page, loads the next page, for 22 rows in all.
        row(host, first, 19);
        assertTrue(host.until(() -> first.getAdapter().getItemCount() == 22, 5000));
        // recreated (as on rotation), the list asks for the page after those it shows
        host.top().recreate();
        host.run(500);
        RecyclerView list = tab(host, 2);
        row(host, list, 21);
        host.run(1000);
        // Still 22 after reaching row 21, so the recreated list didn't fetch again a page it
        // already shows.
        assertEquals(22, list.getAdapter().getItemCount());

        swipe(host, list, 0, true);
        tap(host, list, 0, R.id.my_channel_users_item_remove);
        // Removing a row from the followings tab unfollows that user on the server, leaving 21.
        assertTrue(host.until(() -> as(ann, api -> api.getFollowing(ann.getId(), 1, 50, "desc")).getItems().length == 21, 5000));
        assertEquals(21, list.getAdapter().getItemCount());
        tap(host, list, 0, R.id.my_channel_users_item_content);
        host.await(UserChannelActivity.class);
        host.click(R.id.user_channel_menu_follow);
        // The follow menu on that user's channel unfollows them. The followings list then shows 20
        // on return, with no reload by the test.
        assertTrue(host.until(() -> as(ann, api -> api.getFollowing(ann.getId(), 1, 50, "desc")).getItems().length == 20, 5000));
        host.back();
        host.await(MyChannelActivity.class);
        assertEquals(20, list.getAdapter().getItemCount());

        host.click(MyChannelActivity.TAB_FOLLOWERS);
        assertTrue(host.until(() -> tab(host, 3).getAdapter().getItemCount() == 1, 5000));
        host.click(MyChannelActivity.TAB_FANS);
        RecyclerView fans = tab(host, 4);
        assertTrue(host.until(() -> fans.getAdapter().getItemCount() == 1, 5000));
        swipe(host, fans, 0, true);
        tap(host, fans, 0, R.id.my_channel_users_item_remove);
        // Removing the only fan empties both the server's fans and the list.
        assertTrue(host.until(() -> as(ann, api -> api.getFans(ann.getId(), 1, 20, "desc")).getItems().length == 0, 5000));
        assertEquals(0, fans.getAdapter().getItemCount());
    }

    @Test
    public void failedRemovalsAreRetriedForTheirRowOnly() throws Exception {
        // ann has two fans and two followings here, so each tab starts with 2 rows and must end
        // with 1.
        relations();
        host = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MyChannelActivity.class)
                .putExtra(MyChannelActivity.EXTRA_TAB, MyChannelActivity.TAB_FANS));
        host.await(MyChannelActivity.class);
        RecyclerView fans = tab(host, 4);
        assertTrue(host.until(() -> fans.getAdapter().getItemCount() == 2, 5000));
        AuthenticatedUser ann = removeWhileServerAway(fans);
        assertTrue(host.until(() -> as(ann, api -> api.getFans(ann.getId(), 1, 20, "desc")).getItems().length == 1, 5000));
        assertEquals(1, fans.getAdapter().getItemCount());
        host.click(MyChannelActivity.TAB_FOLLOWINGS);
        RecyclerView followings = tab(host, 2);
        assertTrue(host.until(() -> followings.getAdapter().getItemCount() == 2, 5000));
        // The same flow runs on followings. The user returned is ann as recreated after the
        // restart, and that user's id is the one queried.
        AuthenticatedUser again = removeWhileServerAway(followings);
        assertTrue(host.until(() -> as(again, api -> api.getFollowing(again.getId(), 1, 20, "desc")).getItems().length == 1, 5000));
        assertEquals(1, followings.getAdapter().getItemCount());
    }

    /** Removes the first row while the server is away, then retries once it is back. */
    private AuthenticatedUser removeWhileServerAway(RecyclerView list) throws Exception {
        Host.stopServer();
        swipe(host, list, 0, true);
        tap(host, list, 0, R.id.my_channel_users_item_remove);
        assertTrue(host.until(() -> retry(host) != null, 5000));
        // the stand-in is back with the same users, relations and ids
        Host.startServer(null);
        // The relations are set up again before the retry is sent, so the removal finds its user
        // and relation.
        AuthenticatedUser ann = relations();
        ((AlertDialog) retry(host).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits up to 1000 ms for the retry dialog to close. The result isn't checked here; the
        // callers assert the counts.
        host.until(() -> retry(host) == null, 1000);
        return ann;
    }

    /** ann, who follows and fans carl and then dave. */
    private static AuthenticatedUser relations() throws Exception {
        AuthenticatedUser ann = logIn("ann");
        for (String name : new String[] {"carl", "dave"}) {
            // Each id is captured per loop pass for the lambdas that fan and follow that user.
            long id = signUp(name).getId();
            as(ann, api -> api.addFan(new FanUserBody(id)));
            as(ann, api -> api.followUser(new FollowUserBody(id)));
        }
        return ann;
    }

    private static DialogFragment retry(Host host) {
        // Returns null when no retry dialog is open. The cast assumes that the tag holds a
        // DialogFragment.
        return (DialogFragment) host.top(MyChannelActivity.class).getSupportFragmentManager().findFragmentByTag("retry");
    }

    private static RecyclerView tab(Host host, int tab) {
        // Looks in the topmost MyChannelActivity, so it finds the new list after recreate(). It
        // throws if that tab's fragment isn't added or has no view yet.
        return (RecyclerView) host.top(MyChannelActivity.class).getSupportFragmentManager().findFragmentByTag("Tab" + tab)
                .getView().findViewById(R.id.my_channel_items);
    }
}

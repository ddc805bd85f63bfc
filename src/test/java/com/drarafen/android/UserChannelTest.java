/*
 * Walks ann through another user's channel, that of the seeded user TEAM. The record named by a
 * play token shows first with its visualizer, a row's swipe action opens a link, follow and fan
 * reach the server, and chat opens. An unfollow made while the server is stopped then keeps the
 * stored follow. as(user, call) makes an API call as the given user. carl follows TEAM beforehand,
 * so the channel shows "1 follower".
 */
package com.drarafen.android;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drarafen.android.activity.UserChannelActivity;
import com.drarafen.android.activity.UserChatActivity;
import com.drarafen.android.data.UserFollowStatus;
import com.drarafen.android.model.AuthenticatedUser;
import com.drarafen.android.model.Record;
import com.drarafen.android.service.StorageService;
import com.drarafen.android.service.model.FollowUserBody;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UserChannelTest extends AsUserTest {
    /**
     * This is the id of the seeded user whose channel is opened; that user's name shows as "team".
     */
    private static final long TEAM = 1;

    @Test
    public void userChannelCountsSharedRecordFirstLinkFollowFanChatAndRollback() throws Exception {
        Host.startServer("stubs/seed.json");
        AuthenticatedUser ann = logIn("ann");
        as(signUp("carl"), api -> api.followUser(new FollowUserBody(TEAM)));
        // Index 1 of the newest-first feed is not the top record, so finding it at position 0
        // shows that the token moves it to the front.
        Record shared = as(ann, api -> api.getUserMicsFeed(TEAM, null, null, null, 20, "desc")).getItems()[1];
        host = Host.launch(new Intent(RuntimeEnvironment.getApplication(), UserChannelActivity.class)
                .putExtra(UserChannelActivity.EXTRA_USER_ID, TEAM)
                .putExtra(UserChannelActivity.EXTRA_PLAY_RECORD_TOKEN, shared.getToken()));
        UserChannelActivity channel = host.await(UserChannelActivity.class);
        RecyclerView list = list(host, R.id.my_channel_items);
        // The rows load asynchronously, so the test waits up to 5 s for all four.
        assertTrue(host.until(() -> list.getAdapter().getItemCount() == 4, 5000));
        assertTrue(Host.texts(channel.getWindow().getDecorView()).containsAll(Arrays.asList("team", "1 follower", "4 records")));
        assertEquals(shared.getId(), list.getAdapter().getItemId(0));
        assertEquals(View.VISIBLE, row(host, list, 0).findViewById(R.id.my_channel_records_item_visualizer).getVisibility());
        // Swiping row 1 exposes its extra actions, and the read action sends the first external
        // intent, which carries the link.
        swipe(host, list, 1, false);
        tap(host, list, 1, R.id.my_channel_records_item_ext_read);
        assertEquals("https://drarafen.example/about", host.external.get(0).getDataString());

        host.click(R.id.user_channel_menu_follow);
        // The follow is confirmed on the server by polling ann's following list, not by the button
        // state alone.
        assertTrue(host.until(() -> as(ann, api -> api.getFollowing(ann.getId(), 1, 20, "desc")).getItems().length == 1, 5000));
        assertTrue(channel.findViewById(R.id.user_channel_menu_follow).isSelected());
        host.click(R.id.user_channel_menu_fan);
        assertTrue(host.until(() -> as(ann, api -> api.getFans(ann.getId(), 1, 20, "desc")).getItems().length == 1, 5000));
        // While ann is a fan, the name is shown with a star.
        assertTrue(host.until(() -> Host.texts(channel.getWindow().getDecorView()).contains("team ★"), 1000));
        host.click(R.id.user_channel_menu_fan);
        // A second fan click removes the fan relation on the server again.
        assertTrue(host.until(() -> as(ann, api -> api.getFans(ann.getId(), 1, 20, "desc")).getItems().length == 0, 5000));
        host.click(R.id.user_channel_chat);
        UserChatActivity chat = host.await(UserChatActivity.class);
        assertTrue(Host.texts(chat.getWindow().getDecorView()).contains("team"));
        host.back();
        host.await(UserChannelActivity.class);

        // an unfollow the server never gets leaves the user followed, as stored
        Host.stopServer();
        host.click(R.id.user_channel_menu_follow);
        // This leaves 1 s for the unanswered request to fail before the button and storage are
        // checked.
        host.run(1000);
        assertTrue(channel.findViewById(R.id.user_channel_menu_follow).isSelected());
        assertTrue(StorageService.getStatusById(UserFollowStatus.class, TEAM).isFollowed());
    }
}

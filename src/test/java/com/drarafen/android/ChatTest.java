/*
 * Exercises the chat screens end to end: a chat between the signed-in user and another user, the
 * signed-in user's own chat of records sent to them, and another user's chat opened with no
 * network. Each test signs users in with the inherited helpers, creates records on the server,
 * launches an activity through Host, and polls with host.until under a time limit until the list,
 * a dialog or the notification reaches the expected state. Server-side results are read back
 * through the API with as(...). The title and banner helpers read a row's title text and find the
 * upload banner fragment.
 */
package com.drarafen.android;

import android.Manifest;
import android.app.Instrumentation;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drarafen.android.activity.BaseActivity;
import com.drarafen.android.activity.MyChannelActivity;
import com.drarafen.android.activity.MyChatActivity;
import com.drarafen.android.activity.RecordingActivity;
import com.drarafen.android.activity.ShareRecordActivity;
import com.drarafen.android.activity.UserChannelActivity;
import com.drarafen.android.activity.UserChatActivity;
import com.drarafen.android.fragment.RecordUploadNotificationFragment;
import com.drarafen.android.model.AuthenticatedUser;
import com.drarafen.android.model.Record;
import com.drarafen.android.model.UserRef;
import com.drarafen.android.service.MediaConnectService;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uses the host field and the user and record helpers that AsUserTest provides.
 */
public class ChatTest extends AsUserTest {

    @Test
    public void userChatListRefreshPagePlayRecordAndRetrySendDeleteShareProfileClose() throws Exception {
        AuthenticatedUser ann = logIn("ann"), bob = signUp("bob");
        // Even i gives bob to ann and odd i gives ann to bob, so the 21 records are 11 from bob
        // and 10 from ann, all in the same chat.
        for (int i = 0; i < 21; i++) record(i % 2 == 0 ? bob : ann, i % 2 == 0 ? ann.getId() : bob.getId());
        host = Host.launch(new Intent(RuntimeEnvironment.getApplication(), UserChatActivity.class)
                .putExtra(UserChatActivity.EXTRA_USER, new UserRef(bob)));
        UserChatActivity chat = host.await(UserChatActivity.class);
        RecyclerView list = list(host, R.id.super_chat_items);
        // The first load is expected to hold 20 of the 21 records, so the rest must arrive as a
        // further page.
        assertTrue(host.until(() -> list.getAdapter().getItemCount() == 20, 5000));
        // Bringing row 19, the last one loaded, into view must fetch the next page and bring the
        // count to 21.
        row(host, list, 19);
        assertTrue(host.until(() -> list.getAdapter().getItemCount() == 21, 5000));

        // This record is created after the list loaded, so it shows only after a refresh.
        Record latest = record(bob, ann.getId());
        // Scrolls back to the top so that the drag below acts as a pull to refresh.
        row(host, list, 0);
        View pull = chat.findViewById(R.id.super_chat_items_content);
        drag(host, pull, pull.getWidth() / 2f, 20, 0, pull.getHeight() / 2f);
        // After the refresh the newest record, bob's latest, must be the first row.
        assertTrue(host.until(() -> list.getAdapter().getItemId(0) == latest.getId(), 5000));

        // A record that has not been played yet carries the new marker, and playing it must clear
        // that marker.
        assertEquals(View.VISIBLE, row(host, list, 0).findViewById(R.id.user_chat_item_new).getVisibility());
        tap(host, list, 0, R.id.user_chat_item_content);
        host.run(500);
        assertEquals(View.GONE, row(host, list, 0).findViewById(R.id.user_chat_item_new).getVisibility());
        // A waveform above zero shows that the row's visualizer received audio data from the
        // playback.
        assertTrue(waveform(row(host, list, 0).findViewById(R.id.user_chat_item_share_visualizer)) > 0);

        // Without RECORD_AUDIO the recording screen cannot record, so the permission is granted
        // before the button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        host.click(R.id.user_chat_recording);
        host.await(RecordingActivity.class);
        host.run(1500);
        // The server is stopped before the recording ends, so that the upload fails and the retry
        // dialog appears.
        Host.stopServer();
        host.click(R.id.recording_stop);
        host.await(UserChatActivity.class);
        assertTrue(host.until(() -> chat.getSupportFragmentManager().findFragmentByTag("retry") != null, 5000));
        Host.resumeServer();
        // The server is running again when the positive button is pressed, so the retry can
        // succeed.
        RecordTest.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.until(() -> banner(chat) != null, 5000));
        // Asks the server, as ann, for the single newest record of the chat with bob (page size 1,
        // newest first), which must be ann's new reply.
        Record sent = as(ann, api -> api.getChatMicsFeed(bob.getId(), null, null, 1, "desc")).getItems()[0];
        assertEquals(ann.getId(), sent.getUser().getId());
        assertTrue(host.until(() -> list.getAdapter().getItemId(0) == sent.getId(), 5000));

        // Swiping the first row, which is ann's reply, exposes the remove button that the next
        // lines press.
        swipe(host, list, 0, true);
        View removed = row(host, list, 0);
        removed.findViewById(R.id.user_chat_item_remove).performClick();
        // Once the reply is removed, bob's latest record is first again.
        assertTrue(host.until(() -> list.getAdapter().getItemId(0) == latest.getId(), 5000));
        // a tap on the row as it leaves does nothing
        removed.findViewById(R.id.user_chat_item_content).performClick();
        // The server must agree: the newest record of the chat is bob's latest again, not the
        // removed reply.
        assertEquals(latest.getId(), as(ann, api -> api.getChatMicsFeed(bob.getId(), null, null, 1, "desc")).getItems()[0].getId());
        swipe(host, list, 0, false);
        tap(host, list, 0, R.id.user_chat_item_share);
        host.await(ShareRecordActivity.class);
        host.back();
        host.await(UserChatActivity.class);
        // The other user's profile picture opens their channel, and back returns to the chat.
        host.click(R.id.user_chat_profile_pic);
        host.await(UserChannelActivity.class);
        host.back();
        host.await(UserChatActivity.class);
        host.click(R.id.super_chat_menu_close);
        host.run(500);
        // The close menu item must finish the chat activity.
        assertTrue(chat.isFinishing());
        // the media notification's browser root is the feed's again
        assertEquals("10-4:Media:Feeds", host.service(MediaConnectService.class).onGetRoot("com.drarafen.android", 0, null).getRootId());
    }

    @Test
    public void myChatHoldsWhatOthersSentRefreshesWhenResumedAfterAScreenItOpenedAndShowsAReplyAndAFailedUpload() throws Exception {
        // Bob sends ann one record, so ann's own chat starts with a single row titled bob.
        AuthenticatedUser ann = logIn("ann"), bob = signUp("bob"), cid = signUp("cid");
        record(bob, ann.getId());
        host = Host.launch(MyChatActivity.class);
        MyChatActivity chat = host.await(MyChatActivity.class);
        RecyclerView list = list(host, R.id.super_chat_items);
        assertTrue(host.until(() -> list.getAdapter().getItemCount() == 1, 5000));
        assertEquals("bob", title(row(host, list, 0)));
        swipe(host, list, 0, false);
        tap(host, list, 0, R.id.user_chat_item_share);
        host.await(ShareRecordActivity.class);
        host.back();
        host.await(MyChatActivity.class);
        // the app is left (home) and opened again
        Record later = record(cid, ann.getId());
        // Drives the activity through pause, stop, restart, start and resume to match leaving the
        // app and coming back. The resume must reload the list so that cid's newer record appears.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(chat);
        instrumentation.callActivityOnStop(chat);
        instrumentation.callActivityOnRestart(chat);
        instrumentation.callActivityOnStart(chat);
        instrumentation.callActivityOnResume(chat);
        // Two rows are expected, and cid's record, created last, must be first.
        assertTrue(host.until(() -> list.getAdapter().getItemCount() == 2 && list.getAdapter().getItemId(0) == later.getId(), 5000));
        assertEquals("cid", title(row(host, list, 0)));
        tap(host, list, 0, R.id.user_chat_item_content);
        host.run(500);
        assertTrue(waveform(row(host, list, 0).findViewById(R.id.user_chat_item_share_visualizer)) > 0);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Ann records two replies. The first upload succeeds and brings the list to 3 rows with
        // ann's reply on top. The second upload fails once the server is restarted with no seed,
        // and the list must stay at 3.
        for (int reply = 0; reply < 2; reply++) {
            host.click(R.id.user_chat_recording);
            host.await(RecordingActivity.class);
            host.run(1500);
            // then a stand-in that no longer knows the session
            if (reply == 1) Host.startServer(null);
            host.click(R.id.recording_stop);
            host.await(MyChatActivity.class);
            assertTrue(host.until(() -> list.getAdapter().getItemCount() == 3 && "ann".equals(title(row(host, list, 0))), 5000));
        }
        // The failed upload is reported in a dialog tagged "message", and it adds no row to the
        // list.
        assertTrue(host.until(() -> chat.getSupportFragmentManager().findFragmentByTag("message") != null, 5000));
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void anotherUsersChatOpenedOfflineFromMyChatsChannelsKeepsTheChatNotification() throws Exception {
        AuthenticatedUser ann = logIn("ann"), bob = signUp("bob");
        // Bob's record is not sent to a chat (null chat user). Ann redrops it, which puts one row
        // in the Tab1 list of her channel.
        Record bobs = record(bob, null);
        as(ann, api -> api.redropMic(bobs.getId()));
        // Bob also sends ann a chat record, so her own chat has exactly one row.
        record(bob, ann.getId());
        host = Host.launch(MyChatActivity.class);
        host.await(MyChatActivity.class);
        RecyclerView list = list(host, R.id.super_chat_items);
        assertTrue(host.until(() -> list.getAdapter().getItemCount() == 1, 5000));
        tap(host, list, 0, R.id.user_chat_item_content);
        // Playing the chat record must post a media notification within 3 seconds.
        assertTrue(host.until(() -> notification() != null, 3000));
        // In ann's own chat the profile picture opens her channel, not bob's.
        host.click(R.id.user_chat_profile_pic);
        RecyclerView records = host.await(MyChannelActivity.class).getSupportFragmentManager().findFragmentByTag("Tab1")
                .getView().findViewById(R.id.my_channel_items);
        assertTrue(host.until(() -> records.getAdapter().getItemCount() == 1, 5000));
        // Tapping the owner of bob's record in that list opens bob's channel.
        tap(host, records, 0, R.id.my_channel_records_item_owner_content);
        UserChannelActivity channel = host.await(UserChannelActivity.class);
        assertTrue(host.until(() -> Host.texts(channel.getWindow().getDecorView()).contains("bob"), 5000));
        // the network drops, and bob's chat has nothing to show yet
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // The network was cleared just before, so bob's chat opens with nothing loaded.
        host.click(R.id.user_channel_chat);
        host.await(UserChatActivity.class);
        host.run(500);
        // The notification must still show the record that is playing, titled bob, and must not be
        // replaced by the chat that was opened offline.
        assertEquals("bob", notification().extras.getString(Notification.EXTRA_TITLE));
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.user_chat_item_title)).getText().toString();
    }

    /**
     * Returns the first RecordUploadNotificationFragment attached to the activity, or null while
     * no upload banner is shown.
     */
    private static Fragment banner(BaseActivity chat) {
        for (Fragment fragment : chat.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RecordUploadNotificationFragment) return fragment;
        }
        return null;
    }
}

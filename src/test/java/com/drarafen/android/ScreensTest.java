/*
 * Opens each activity in the list once, from a common base screen, to check that it starts with
 * the extras it needs. The intents are built from a seeded server state and a mic fetched from it.
 * Each is started from the top activity, and the host's onScreen hook records every activity
 * shown, so screens that move on by themselves still count. After each one, activities are
 * finished one at a time until the base is on top again.
 */
package com.drarafen.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drarafen.android.activity.*;
import com.drarafen.android.model.Record;
import com.drarafen.android.service.APIService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class ScreensTest extends AppTest {

    /** Each activity of the manifest opens, with the extras it needs, and binds its views. */
    @Test
    public void everyScreenOpens() throws Exception {
        Host.startServer("stubs/seed.json");
        logIn("ann");
        // This record supplies the parcelable record, its id, its user and its token to the extras
        // below.
        Record record = APIService.getInstance().getMic(5).execute().body();
        Context app = RuntimeEnvironment.getApplication();
        List<Intent> screens = new ArrayList<>();
        for (Class<?> type : new Class<?>[] {SignInActivity.class, TutorialActivity.class, MainActivity.class, RecordingActivity.class,
                SearchActivity.class, MyChannelActivity.class, MyChatActivity.class, MyAccountActivity.class}) {
            screens.add(new Intent(app, type));
        }
        screens.add(new Intent(app, ShareRecordActivity.class).putExtra(ShareRecordActivity.EXTRA_RECORD, record));
        screens.add(new Intent(app, DeleteRecordActivity.class).putExtra(DeleteRecordActivity.EXTRA_RECORD_ID, record.getId()));
        screens.add(new Intent(app, HashtagsActivity.class).putExtra(HashtagsActivity.EXTRA_RECORD_ID, record.getId()));
        screens.add(new Intent(app, UserChannelActivity.class).putExtra(UserChannelActivity.EXTRA_USER, record.getUser()));
        screens.add(new Intent(app, UserChatActivity.class).putExtra(UserChatActivity.EXTRA_USER, record.getUser()));
        // these two move on by themselves
        screens.add(new Intent(app, DeeplinkActivity.class).setData(Uri.parse(app.getString(R.string.config_share_url, record.getToken()))));
        screens.add(new Intent(app, SplashActivity.class));

        // SelectAudioFilterActivity is the base that every screen is started from and returned to.
        host = Host.launch(SelectAudioFilterActivity.class);
        SelectAudioFilterActivity base = host.await(SelectAudioFilterActivity.class);
        List<String> shown = new ArrayList<>();
        host.onScreen = activity -> shown.add(activity.getClass().getName());
        for (Intent screen : screens) {
            shown.clear();
            host.top().startActivity(screen);
            host.run(300);
            // The assertion message names the screen that never showed.
            assertTrue(screen.getComponent().getClassName(), shown.contains(screen.getComponent().getClassName()));
            // Compares by identity, so every activity above the base is finished, one step each,
            // including any that a redirecting screen opened.
            while (host.top() != base) {
                host.top().finish();
                host.step();
            }
        }
    }
}

package com.drarafen.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.drarafen.android.model.FeedFilterType;
import com.drarafen.android.model.Record;
import com.drarafen.android.service.APIService;
import com.drarafen.android.service.PropertiesService;
import com.drarafen.android.service.model.FanUserBody;
import com.drarafen.android.service.model.LocationBody;
import com.drarafen.android.service.model.UserHolderBody;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedTest extends FeedBase {

    @Test
    public void tutorialPlaysFirstThenTheFeedAutoplaysInTurn() throws Exception {
        // The expectations below show records taking ids 1 to 4 in seed order: the tutorial is
        // record 1, and the feed plays from record 4 down to record 2.
        seed(text("cat", 100, "Welcome aboard", ",\"tutorial\":true"), audio("bob", 30, ""),
                text("cat", 20, "Hi all", ""), audio("bob", 10, ""));
        open(false);
        // The tutorial is announced as the author's name followed by its text, so two spoken
        // entries mean it has started; the time is taken just after.
        await("tutorial spoken", () -> spoken().size() >= 2, 5000);
        long spoken = System.currentTimeMillis();
        assertEquals(Arrays.asList("cat", "Welcome aboard"), spoken().subList(0, 2));
        await("feed plays", () -> playingId() == 4, 8000);
        // the text is spoken for its length (60 ms a character) before the feed goes on
        assertTrue(System.currentTimeMillis() - spoken >= 60 * "Welcome aboard".length() - 20);
        // After the tutorial the feed is the plain one, with no filter, and the tutorial is stored
        // as heard for ann.
        assertNull(feed().getFilterType());
        assertTrue(PropertiesService.getInstance().isTutorialFeedListened(ann.getId()));
        // Record 4 is the first page of the pager.
        assertEquals(0, content().viewPager.getCurrentItem());
        await("text record next", () -> spoken().contains("Hi all"), 6000);
        // Text records are spoken like the tutorial: the author's name comes right before the
        // text.
        assertEquals("cat", spoken().get(spoken().indexOf("Hi all") - 1));
        await("last record", () -> playingId() == 2, 6000);
        // Record 2 is the last of the three feed records, on page 2; swiping back to page 0 makes
        // playback follow the pager to record 4.
        assertEquals(2, content().viewPager.getCurrentItem());
        content().viewPager.setCurrentItem(0);
        await("swiped record", () -> playingId() == 4, 3000);
    }

    @Test
    public void listensAreReportedForOthersRecordsAndBrokenRecordsAsBroken() throws Exception {
        seed(audio("bob", 30, ""), audio("ann", 20, ""), audio("cat", 10, ""));
        open(true);
        await("first plays", () -> playingId() == 3, 5000);
        // A 3000 ms medium whose player fails 500 ms in; any other source keeps the default info
        // Host gives.
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(3000, 0);
        broken.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        Context context = RuntimeEnvironment.getApplication();
        // The failing info is registered for record 1's remote URL and for its file in the cache,
        // so it breaks whichever source the player opens.
        for (Uri media : new Uri[] {Uri.parse(feed().findRecord(1).getRecordUrl()),
                Uri.fromFile(new File(context.getCacheDir(), "sourcesCache/1"))}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, media), broken);
        }
        await("own record plays", () -> playingId() == 2, 5000);
        await("broken record plays", () -> playingId() == 1, 5000);
        // Record 1 is still reached in turn, and its failure is reported as the user's id and the
        // record id joined by a colon.
        await("broken reported", () -> ((Set<?>) server("brokenReports")).contains(ann.getId() + ":1"), 3000);
        // Only record 3, another user's record that played, carries a listen keyed by ann's id;
        // her own record 2 carries none.
        assertEquals(Collections.singletonMap(ann.getId(), 3), listens(3));
        assertEquals(Collections.emptyMap(), listens(2));
    }

    @Test
    public void eachFilterLoadsItsFeedAndTheSelectedOneAgainReturnsToThePlainFeed() throws Exception {
        // Records 2 and 3 carry coordinates; record 3 lies close to the location sent below, so
        // the location filter lists it first.
        seed(text("cat", 100, "Welcome", ",\"tutorial\":true"), text("cat", 50, "Windy", ",\"lat\":41.88,\"lng\":-87.63"),
                audio("bob", 40, ",\"lat\":34.05,\"lng\":-118.25"), audio("cat", 30, ""));
        open(true);
        // The fan and location calls go straight to the API so the fans and location filters have
        // data; the fans filter then expects records 4 and 2.
        APIService.getInstance().addFan(new FanUserBody(3)).execute();
        APIService.getInstance().updateLocation(new UserHolderBody<>(new LocationBody(34.0, -118.2))).execute();
        // The plain feed order, without the tutorial; this same list object marks the filters
        // whose order is not checked.
        List<Long> all = Arrays.asList(4L, 3L, 2L);
        Object[][] filters = {{R.id.main_filters_tutorial, Arrays.asList(1L)}, {R.id.main_filters_recent, all},
                {R.id.main_filters_location, Arrays.asList(3L, 2L)}, {R.id.main_filters_popular, all},
                {R.id.main_filters_random, all}, {R.id.main_filters_fans, Arrays.asList(4L, 2L)},
                {R.id.main_filters_played, all}, {R.id.main_filters_followed, all},
                {R.id.main_filters_audio, Arrays.asList(4L, 3L)}};
        for (Object[] filter : filters) {
            View view = main.findViewById((Integer) filter[0]);
            // Each filter button's tag holds the name of its FeedFilterType.
            FeedFilterType type = FeedFilterType.valueOf((String) view.getTag());
            List<?> expected = (List<?>) filter[1];
            view.performClick();
            // the user swipes on at once, before the filtered feed arrives
            content().viewPager.setCurrentItem(1 - content().viewPager.getCurrentItem());
            // The wait ends only when the type, readiness, a current record and the expected count
            // all agree.
            await(type + " feed", () -> type == feed().getFilterType() && feed().isReady() && current() != null
                    && ids().size() == expected.size(), 5000);
            // ranked and random feeds only hold the same records
            assertEquals(type.name(), expected == all ? new HashSet<>(all) : expected, expected == all ? new HashSet<>(ids()) : ids());
            assertTrue(view.isSelected() && main.findViewById(R.id.main_menu_filter).isSelected());
        }
        // Clicking the selected audio filter again clears it: the plain feed returns in its order
        // and neither the button nor the filter menu stays selected.
        host.click(R.id.main_filters_audio);
        await("plain feed", () -> feed().getFilterType() == null && feed().isReady() && ids().equals(all), 5000);
        assertFalse(main.findViewById(R.id.main_filters_audio).isSelected() || main.findViewById(R.id.main_menu_filter).isSelected());
    }

    @Test
    public void pullToRefreshLoadsNewRecordsAndPlaysTheNewest() throws Exception {
        // Record 2 is the newest seeded, so it plays first.
        seed(audio("bob", 40, ""), audio("cat", 30, ""));
        open(true);
        await("feed plays", () -> playingId() == 2, 5000);
        // A new record 3 by bob is posted with the playing record's URL.
        post("bob", null, current().getRecordUrl());
        SwipeRefreshLayout refresh = main.findViewById(R.id.main_content_root);
        // The pager leaves page 0 before the pull, so being back on page 0 afterwards shows the
        // refresh went to the newest record.
        content().viewPager.setCurrentItem(1);
        // A drag over the refresh layout, from its horizontal centre, performs the pull.
        AsUserTest.drag(host, refresh, refresh.getWidth() / 2f, 20, 0, refresh.getHeight() / 2f);
        await("newest plays", () -> playingId() == 3 && !refresh.isRefreshing(), 5000);
        // A further second checks that playback stays on record 3 after the refresh ends.
        host.run(1000);
        assertEquals(3, playingId());
        assertEquals(Arrays.asList(3L, 2L, 1L), ids());
        assertEquals(0, content().viewPager.getCurrentItem());
    }

    /**
     * Record ids in the feed's order, as its loaded list holds them.
     */
    private List<Long> ids() {
        List<Long> ids = new ArrayList<>();
        for (Record record : feed().getAllRecords()) ids.add(record.getId());
        return ids;
    }

    /**
     * Empty until a TextToSpeech instance exists, so waits can poll it from the start; only the
     * most recently created engine is read.
     */
    private static List<String> spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return tts == null ? new ArrayList<>() : shadowOf(tts).getSpokenTextList();
    }

    private static Map<?, ?> listens(long micId) {
        return (Map<?, ?>) field(((Map<?, ?>) server("mics")).get(micId), "listens");
    }
}

/*
 * Tests the buttons on a feed page. Like, follow and fan must change their look at once and then
 * match the server, and they must revert when the server refuses the change. Reporting a record or
 * muting its owner must remove records from the feed and be stored on the server. A record's links
 * open outside the app, and an audio record with two links first offers a choice. Each test seeds
 * records through FeedBase, opens the feed as ann, finds page views with control, and clicks with
 * click, which also steps the host.
 */
package com.drarafen.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.drarafen.android.model.Record;
import com.drarafen.android.service.APIService;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FeedActionTest extends FeedBase {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void likeFollowAndFanFlipAtOnceThenReachTheServerAndUndo() throws Exception {
        // The single seeded record gets id 1, which is the record the feed plays.
        seed(audio("bob", 30, ""));
        open(true);
        await("plays", () -> playingId() == 1, 5000);
        TextView followings = main.findViewById(R.id.main_navigation_followings_count);
        // The first pass turns the three buttons on and the second turns them off again, so each
        // pass starts from the opposite state.
        for (boolean on : new boolean[] {true, false}) {
            View[] controls = controls();
            // Takes a pixel snapshot before the clicks, for the comparison made after them.
            int[] drawn = drawn(controls);
            for (View control : controls) click(control);
            // The selection must already have changed, before any server reply has arrived.
            assertTrue(selected(controls, on));
            // each button is drawn apart from how it was drawn before
            for (int i = 0; i < controls.length; i++) assertNotEquals(drawn[i], drawn(controls)[i]);
            await("server", () -> {
                Record record = mic(1);
                return record.isLikedByMe() == on && record.getUser().isFollowedByMe() == on && record.getUser().isFannedByMe() == on;
            }, 3000);
            // The drawer's followings count must follow the follow toggle: "1" after it is on and
            // "0" after it is off.
            await("drawer count", () -> followings.getText().toString().equals(on ? "1" : "0"), 3000);
            assertTrue(selected(controls, on));
        }
    }

    @Test
    public void likeFollowAndFanRevertWhenTheServerRefuses() throws Exception {
        seed(audio("bob", 30, ""));
        open(true);
        await("plays", () -> playingId() == 1, 5000);
        // Replaces the client's token with one the server is expected to refuse, so the three
        // changes fail.
        APIService.setAuthorizeToken("expired");
        View[] controls = controls();
        // performClick is used without stepping the host, so the selection is checked before any
        // reply is handled.
        for (View control : controls) control.performClick();
        assertTrue(selected(controls, true));
        await("reverted", () -> selected(controls, false), 3000);
    }

    @Test
    public void reportedRecordAndMutedUserLeaveTheFeed() throws Exception {
        // Ids follow the seed order, so record 4 is cat's record of age 10, the first one the feed
        // plays.
        seed(audio("bob", 40, ""), audio("cat", 30, ""), audio("bob", 20, ""), audio("cat", 10, ""));
        open(true);
        await("plays", () -> playingId() == 4, 5000);
        click(control(4, R.id.main_content_item_report));
        assertTrue(dialogTexts().contains("Report this record by cat as abusive?"));
        // android.R.id.button1 is the dialog's positive button, which confirms the report.
        click(dialog().findViewById(android.R.id.button1));
        // The reported record leaves the feed at once, so only 3 pages remain.
        assertNull(feed().findRecord(4));
        assertEquals(3, content().viewPager.getAdapter().getCount());
        await("notice", () -> dialogTexts().contains("Thank you. The record by cat has been reported."), 3000);
        // The server stores the report as "<ann's id>:4".
        assertTrue(((Set<?>) server("abuseReports")).contains(ann.getId() + ":4"));
        dialog().dismiss();
        click(control(3, R.id.main_content_item_play));
        await("next plays", () -> playingId() == 3, 3000);
        // Muting bob, the owner of record 3, removes records 1 and 3. That leaves only cat's
        // record 2, which then plays.
        click(control(3, R.id.main_content_item_mute));
        await("muted", () -> feed().getAllRecords().size() == 1 && playingId() == 2, 3000);
        // Ann's muted set on the server must contain 2, the id the test expects for bob.
        await("server", () -> ((Set<?>) field(((Map<?, ?>) server("users")).get(ann.getId()), "muted")).contains(2L), 3000);
    }

    @Test
    public void linksOpenOutsideAndAudioWithTwoLinksOffersAChoice() throws Exception {
        // Record 1 is text with a single web link. Record 2 is audio with two links, so it must
        // offer a chooser.
        seed(text("bob", 40, "See this", ",\"urls\":{\"web\":\"https://example.com/a\"}"),
                audio("cat", 30, ",\"urls\":{\"play\":\"https://play.example.com/s\",\"spotify\":\"https://spotify.example.com/s\"}"));
        open(true);
        await("plays", () -> playingId() == 2, 5000);
        click(control(2, R.id.main_content_item_ext_open));
        // Opening a link pauses playback before the chooser is shown.
        assertEquals(0, playingId());
        click(dialog().findViewById(R.id.audio_links_chooser_item_spotify));
        assertEquals("https://spotify.example.com/s", opened().getDataString());
        content().viewPager.setCurrentItem(1);
        // Steps the host so that page 1, the text record, is laid out before its control is looked
        // up.
        host.step();
        click(control(1, R.id.main_content_item_ext_open));
        // A single link is opened directly with ACTION_VIEW, without a chooser.
        assertEquals(Intent.ACTION_VIEW + " https://example.com/a", opened().getAction() + " " + opened().getDataString());
    }

    /**
     * The like, follow and fan buttons of record 1, in that order.
     */
    private View[] controls() {
        return new View[] {control(1, R.id.main_content_item_like), control(1, R.id.main_content_item_follow),
                control(1, R.id.main_content_item_fan)};
    }

    /** The colour each view draws at its top left corner. */
    private static int[] drawn(View[] views) {
        int[] colours = new int[views.length];
        for (int i = 0; i < views.length; i++) {
            // The bitmap has the view's size, so a view that has not been laid out (zero width or
            // height) makes createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(views[i].getWidth(), views[i].getHeight(), Bitmap.Config.ARGB_8888);
            views[i].draw(new Canvas(bitmap));
            colours[i] = bitmap.getPixel(1, 1);
        }
        return colours;
    }

    private static boolean selected(View[] views, boolean on) {
        // True only if every view matches the requested state. An empty array gives true.
        for (View view : views) if (view.isSelected() != on) return false;
        return true;
    }

    private Intent opened() {
        // The last intent sent outside the app. The call fails if none was sent.
        return host.external.get(host.external.size() - 1);
    }

    /**
     * Wraps the IOException because the result is used inside BooleanSupplier lambdas, which
     * cannot throw checked exceptions.
     */
    private static Record mic(long id) {
        try {
            return APIService.getInstance().getMic(id).execute().body();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

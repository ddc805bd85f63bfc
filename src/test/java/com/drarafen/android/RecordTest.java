/*
 * Drives recording end to end: the feed's record button, the recording screen and its timer, the
 * upload banner shown back on the feed, and the share, redrop and delete screens reached from
 * there. openFeed signs in as ann and grants the microphone before launching the feed. record
 * chains the record tap, recordFor (timed recording and stop) and awaitBanner (wait for the
 * banner). Results are checked against the server through myMics and against the intents that the
 * host saw leave the app.
 */
package com.drarafen.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarafen.android.activity.DeleteRecordActivity;
import com.drarafen.android.activity.HashtagsActivity;
import com.drarafen.android.activity.MainActivity;
import com.drarafen.android.activity.RecordingActivity;
import com.drarafen.android.activity.SelectAudioFilterActivity;
import com.drarafen.android.activity.ShareRecordActivity;
import com.drarafen.android.model.Record;
import com.drarafen.android.service.APIService;
import com.drarafen.android.service.PropertiesService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Record and upload, the upload banner, sharing and deleting a record. */
public class RecordTest extends AppTest {

    /** Signs in, lets the app record and opens the feed. */
    private void openFeed() throws Exception {
        // Marks the feed tutorial as listened for ann's id and grants RECORD_AUDIO before the feed
        // is launched.
        PropertiesService.getInstance().setTutorialFeedListened(logIn("ann").getId(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        host = Host.launch(MainActivity.class);
        host.await(MainActivity.class);
    }

    /** Taps record, records for about the given time, stops and waits for the upload banner. */
    static void record(Host host, long millis) {
        host.click(R.id.main_content_playback_recording);
        recordFor(host, millis);
        awaitBanner(host);
    }

    /**
     * Expects the recording screen on top, lets it record for millis, stops it and waits until the
     * feed is back. The upload banner is left to the caller.
     */
    private static void recordFor(Host host, long millis) {
        host.await(RecordingActivity.class);
        host.run(millis);
        host.click(R.id.recording_stop);
        host.await(MainActivity.class);
    }

    private static void awaitBanner(Host host) {
        // Looks in the top activity for up to 15000 ms for the banner's share button, whose
        // presence shows the banner.
        assertTrue("banner", host.until(() -> host.top().findViewById(R.id.record_upload_notification_share) != null, 15000));
    }

    static Record[] myMics() throws Exception {
        // Returns the items of getUserMics called with 10 and "desc", for whichever user
        // APIService is signed in as. Tests use the length and the first item.
        return APIService.getInstance().getUserMics(null, null, null, 10, "desc").execute().body().getItems();
    }

    private Intent sent(String action) {
        // Returns the first intent with that action, in the order the host recorded them, or null
        // if there is none.
        for (Intent intent : host.external) if (action.equals(intent.getAction())) return intent;
        return null;
    }

    private static boolean dialogShown() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    @Test
    public void recordingIsUploadedAndAnnounced() throws Exception {
        openFeed();
        long started = System.currentTimeMillis();
        host.click(R.id.main_content_playback_recording);
        host.await(RecordingActivity.class);
        host.run(1500);
        // After 1500 ms the timer shows 00:01 or 00:02.
        assertTrue(((TextView) host.top().findViewById(R.id.recording_time)).getText().toString().matches("00:0[12]"));
        Activity recording = host.top();
        recording.findViewById(R.id.recording_stop).performClick();
        // Wall time from before the record tap to the stop, used below to check the length of the
        // uploaded file.
        long recorded = System.currentTimeMillis() - started;
        // the recorder stops on its thread; the screen closes on the main thread only
        Thread.sleep(500);
        // Half a second after the stop, the recording screen still hasn't started finishing, since
        // it closes on the main thread.
        assertFalse(recording.isFinishing());
        host.await(MainActivity.class);
        awaitBanner(host);
        Record[] mics = myMics();
        assertEquals(1, mics.length);
        assertEquals("audio/mp3", mics[0].getMimeType());
        // The length comes in whole seconds: between 1 and 3 for about 1.5 s recorded.
        assertTrue(mics[0].getDuration() >= 1 && mics[0].getDuration() <= 3);
        byte[] wav;
        try (InputStream in = new URL(mics[0].getRecordUrl()).openStream()) {
            wav = in.readAllBytes();
        }
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // the file holds the time recorded: its data over its byte rate
        int byteRate = ByteBuffer.wrap(wav, 28, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        // The canonical WAV header is 44 bytes and holds the byte rate at offset 28. For example,
        // 1.5 s at a byte rate of 32000 gives 48000 data bytes, a 48044-byte file, which must lie
        // within 0.5 s of the measured wall time.
        assertEquals(recorded / 1000.0, (wav.length - 44) / (double) byteRate, 0.5);
        host.run(100);
        // The navigation count of the user's own records shows the new one.
        assertEquals("1", ((TextView) host.top().findViewById(R.id.main_navigation_records_count)).getText().toString());
        // With no tap, idling the main looper for 3600 ms lets the banner go away by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        assertEquals(null, host.top().findViewById(R.id.record_upload_notification_share));
    }

    @Test
    public void filteredFeedbackAndHashtagRecordingsFromTheirStarts() throws Exception {
        openFeed();
        host.top().findViewById(R.id.main_content_playback_recording).performLongClick();
        host.await(SelectAudioFilterActivity.class);
        ListView filters = host.top().findViewById(R.id.select_audio_filter_list);
        // Picks the filter at position 3 of the list. The next recording is made through it.
        filters.performItemClick(null, 3, 3);
        host.step();
        recordFor(host, 1500);
        awaitBanner(host);
        host.click(R.id.record_upload_notification_add_hashtag);
        host.await(HashtagsActivity.class);
        host.back();
        host.await(MainActivity.class);
        // Opening the recorder from the navigation bar gives the feedback recording, whose title
        // is recording_feedback_title.
        host.click(R.id.main_navigation_record);
        host.await(RecordingActivity.class);
        assertEquals(host.top().getString(R.string.recording_feedback_title),
                ((TextView) host.top().findViewById(R.id.recording_title)).getText().toString());
        recordFor(host, 1500);
        awaitBanner(host);
        host.click(R.id.record_upload_notification_close);
        // After the close tap, the banner is gone within 600 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(null, host.top().findViewById(R.id.record_upload_notification_share));
        // the feedback record goes to the team, not to the channel
        assertEquals(1, myMics().length);
    }

    @Test
    public void shortOrCancelledRecordingsAreDropped() throws Exception {
        openFeed();
        host.click(R.id.main_content_playback_recording);
        host.until(() -> host.top(RecordingActivity.class) != null, 15000);
        // 200 ms and then stop, too short a recording to keep.
        host.run(200);
        host.click(R.id.recording_stop);
        host.await(MainActivity.class);
        host.click(R.id.main_content_playback_recording);
        host.await(RecordingActivity.class);
        host.run(1500);
        // Back, after recording for 1500 ms, cancels the recording instead of stopping it.
        host.back();
        host.await(MainActivity.class);
        // Leaves 2000 ms for an upload to show up before the server is asked. Neither recording
        // may be there.
        host.run(2000);
        assertEquals(0, myMics().length);
    }

    @Test
    public void recordingStopsAtTwentySeconds() throws Exception {
        openFeed();
        host.click(R.id.main_content_playback_recording);
        host.await(RecordingActivity.class);
        // There is no stop tap. The recorder must end on its own and bring the feed back within
        // 25000 ms, and the mic then lasts 20 s.
        assertTrue(host.until(() -> host.top(MainActivity.class) != null, 25000));
        awaitBanner(host);
        assertEquals(20, myMics()[0].getDuration());
    }

    @Test
    public void ownRecordIsSharedByFacebookAndMail() throws Exception {
        openFeed();
        record(host, 1500);
        host.click(R.id.record_upload_notification_share);
        host.await(ShareRecordActivity.class);
        // Redropping to the channel isn't offered for the user's own record.
        assertEquals(View.GONE, host.top().findViewById(R.id.share_record_channel).getVisibility());
        host.click(R.id.share_record_facebook);
        host.click(R.id.share_record_email);
        String url = host.top().getString(R.string.config_share_url, myMics()[0].getToken());
        // The Facebook share is an ACTION_SEND whose text ends with the record's share URL, built
        // from its token. The mail share is a mailto view with a subject and that URL, encoded, as
        // the body.
        assertTrue(sent(Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
        assertTrue(sent(Intent.ACTION_VIEW).getData().toString().matches("mailto:\\?subject=.+&body=" + Uri.encode(url)));
        host.click(R.id.share_record_close);
        host.await(MainActivity.class);
        // a record handed to another screen keeps its kind and length
        Record mic = myMics()[0];
        Parcel parcel = Parcel.obtain();
        mic.writeToParcel(parcel, 0);
        // Rewinds the parcel so that the CREATOR reads from the start of what was written.
        parcel.setDataPosition(0);
        Record passed = Record.CREATOR.createFromParcel(parcel);
        assertEquals("audio", passed.getType());
        assertEquals(mic.getDuration(), passed.getDuration());
    }

    @Test
    public void otherRecordIsRedroppedOnce() throws Exception {
        // bob gets a record through the API before ann's feed opens, so the feed has another
        // user's item to share.
        record(signUp("bob"), null);
        openFeed();
        assertTrue(host.until(() -> host.top().findViewById(R.id.main_content_item_share) != null, 15000));
        host.click(R.id.main_content_item_share);
        host.await(ShareRecordActivity.class);
        host.click(R.id.share_record_channel);
        // Redropping asks for confirmation in a dialog first.
        assertTrue(host.until(RecordTest::dialogShown, 10000));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        host.await(MainActivity.class);
        assertTrue(myMics()[0].isRedrop());
        assertEquals("1", ((TextView) host.top().findViewById(R.id.main_navigation_redrops_count)).getText().toString());
        host.click(R.id.main_content_item_share);
        host.await(ShareRecordActivity.class);
        // After one redrop, the channel option is hidden for that item.
        assertEquals(View.GONE, host.top().findViewById(R.id.share_record_channel).getVisibility());
    }

    @Test
    public void recordIsDeletedFromBanner() throws Exception {
        openFeed();
        record(host, 1500);
        host.click(R.id.record_upload_notification_delete);
        host.await(DeleteRecordActivity.class);
        host.click(R.id.delete_record_confirm);
        host.await(MainActivity.class);
        assertEquals(0, myMics().length);
    }

    @Test
    public void failedDeleteShowsServerMessage() throws Exception {
        openFeed();
        record(host, 1500);
        host.click(R.id.record_upload_notification_delete);
        host.await(DeleteRecordActivity.class);
        // The mic is deleted through the API first, so the screen's own delete fails. The screen
        // must then show the server's text and stay open.
        APIService.getInstance().deleteMic(myMics()[0].getId()).execute();
        host.click(R.id.delete_record_confirm);
        assertTrue(host.until(RecordTest::dialogShown, 10000));
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Mic not found"));
        assertTrue(host.top() instanceof DeleteRecordActivity);
    }
}

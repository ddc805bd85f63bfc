/*
 * Tests feed playback as the Android media system sees it. The tests cover the visualizer once
 * recording is permitted, media buttons driving the feed and its notification, a stop pressed
 * during a recording, the chat channel taking over the buttons, what media browsers see, audio
 * focus loss and return, and preloading of upcoming records until memory runs low. Records are
 * seeded and ann opens the feed through FeedBase. Private state of MediaConnectService,
 * PlaybackService and the server is reached through field() and reflection. state() reads the
 * media session's playback state, press() hands the session a media button as system UI would,
 * actions() lists the notification's button titles, and browse() connects a MediaBrowserCompat and
 * collects the root and its children.
 */
package com.drarafen.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager.RemoteUserInfo;
import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.drarafen.android.activity.MainActivity;
import com.drarafen.android.activity.RecordingActivity;
import com.drarafen.android.activity.UserChatActivity;
import com.drarafen.android.service.MainService;
import com.drarafen.android.service.MediaConnectService;
import com.drarafen.android.service.PlaybackService;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedMediaTest extends FeedBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void visualizerShowsPlaybackOnceRecordingIsPermitted() throws Exception {
        seed(audio("bob", 30, ""));
        open(true);
        await("plays", () -> playingId() == 1, 5000);
        // Before the permission is granted, the enable button shows and the visualizer view stays
        // invisible.
        View enable = control(1, R.id.main_content_item_enable_visualizer), visualizer = control(1, R.id.main_content_item_visualizer);
        assertTrue(enable.getVisibility() == View.VISIBLE && visualizer.getVisibility() == View.INVISIBLE);
        click(enable);
        // The test expects the click to request the permission with code 15. Robolectric does not
        // answer the request, so the result is delivered by hand with the same code.
        assertEquals(15, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.onRequestPermissionsResult(15, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        host.step();
        assertTrue(enable.getVisibility() == View.GONE && visualizer.getVisibility() == View.VISIBLE);
        // The playback service's visualizer wrapper holds the platform Visualizer in its own
        // field, so two field() reads are needed.
        Visualizer capture = (Visualizer) field(field(host.service(PlaybackService.class), "visualizer"), "visualizer");
        shadowOf(capture).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                // Filling the FFT with 100 makes every magnitude nonzero, so the view's first aim
                // value must rise above 0.
                Arrays.fill(fft, (byte) 100);
                return Visualizer.SUCCESS;
            }
        });
        shadowOf(capture).triggerDataCapture();
        assertTrue(((double[]) field(visualizer, "aimData"))[0] > 0);
    }

    @Test
    public void mediaButtonsDriveTheFeedAndItsNotification() throws Exception {
        String[] mics = new String[30];
        // Ages fall from 3000 (i=0, bob) to 100 (i=29, cat). Id 30 is therefore the newest record
        // and belongs to cat, so it plays first and titles the notification.
        for (int i = 0; i < mics.length; i++) mics[i] = audio(i % 2 == 0 ? "bob" : "cat", 100 * (30 - i), "");
        seed(mics);
        open(true);
        await("session plays", () -> state() == PlaybackStateCompat.STATE_PLAYING && playingId() == 30, 5000);
        assertEquals("cat", notification().extras.getString(Notification.EXTRA_TITLE));
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertEquals(0, playingId());
        // While paused on the first page, the notification offers only Play and Next, with no
        // Previous.
        assertEquals(Arrays.asList("Play", "Next"), actions());
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertEquals(30, playingId());
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(29, playingId());
        // Next plays record 29 and moves the pager to page 1, so page n shows record 30 - n.
        assertEquals(1, content().viewPager.getCurrentItem());
        content().viewPager.setCurrentItem(15);
        // Page 15 is record 15. All 30 records must be loaded by then.
        await("older page", () -> feed().getAllRecords().size() == 30 && playingId() == 15, 5000);
        // Memory runs low before Previous is pressed. Previous must still play record 16 on page
        // 14 with all 30 records kept.
        host.service(MainService.class).onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        await("newer page", () -> feed().getAllRecords().size() == 30 && playingId() == 16, 3000);
        assertEquals(14, content().viewPager.getCurrentItem());
        host.back();
        // Back leaves the feed while playback goes on, and the notification must then offer Stop.
        await("stop offered", () -> playing() != null && actions().contains("Stop"), 3000);
        press(KeyEvent.KEYCODE_MEDIA_STOP);
        // Stop ends playback and shuts down both MainService and MediaConnectService.
        assertTrue(playing() == null && host.service(MainService.class) == null && host.service(MediaConnectService.class) == null);
    }

    @Test
    public void feedStoppedFromTheNotificationDuringARecordingStaysStopped() throws Exception {
        seed(audio("bob", 30, ""));
        open(true);
        await("plays", () -> playingId() == 1, 5000);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        host.click(R.id.main_content_playback_recording);
        Activity recording = host.await(RecordingActivity.class);
        // the app is left (home), the notification's stop pressed, and the app opened again
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing and stopping the recording screen puts the app in the background, where the
        // notification offers Stop.
        instrumentation.callActivityOnPause(recording);
        instrumentation.callActivityOnStop(recording);
        await("stop offered", () -> actions().contains("Stop"), 3000);
        press(KeyEvent.KEYCODE_MEDIA_STOP);
        instrumentation.callActivityOnRestart(recording);
        instrumentation.callActivityOnStart(recording);
        instrumentation.callActivityOnResume(recording);
        host.back();
        host.await(MainActivity.class);
        // Returning from the recording screen must not restart the feed that was stopped.
        assertNull(playing());
        assertTrue(state() != PlaybackStateCompat.STATE_PLAYING);
        click(control(1, R.id.main_content_item_play));
        await("plays again", () -> playingId() == 1 && state() == PlaybackStateCompat.STATE_PLAYING, 3000);
    }

    @Test
    public void chatChannelTakesTheMediaButtonsAndBrowsersSeeTheChannelsRecords() throws Exception {
        seed(audio("bob", 30, ""));
        open(true);
        await("feed plays", () -> playingId() == 1, 5000);
        // The browser sees the feed root with one child, record 1 titled bob, in the "mediaId
        // title" form that browse() builds.
        assertEquals(Arrays.asList("10-4:Media:Feeds", "10-4:Media:Feeds:1 bob"), browse());
        // These chat records follow the seeded one, so they become ids 2 and 3.
        post("bob", ann.getId(), "http://127.0.0.1:9/a.wav");
        post("bob", ann.getId(), "http://127.0.0.1:9/b.wav");
        chatPlaysAndNextSkips();
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertNull(playing());
        // After the chat has played, the browser root is the chat channel, listing record 3 before
        // record 2.
        assertEquals(Arrays.asList("10-4:Media:Chat", "10-4:Media:Chat:3 bob", "10-4:Media:Chat:2 bob"), browse());
        // back on the feed and in the chat again, the buttons drive the chat shown now
        host.click(R.id.super_chat_menu_close);
        host.await(MainActivity.class);
        chatPlaysAndNextSkips();
    }

    /** Opens bob's chat from the feed, plays its newest record, and the next button plays the older. */
    private void chatPlaysAndNextSkips() throws Exception {
        // The chat button of record 1 opens bob's chat with ann.
        click(control(1, R.id.main_content_item_chat));
        RecyclerView chat = host.await(UserChatActivity.class).findViewById(R.id.super_chat_items);
        // Both posted records must appear as the chat's two rows.
        await("chat", () -> chat.getChildCount() == 2, 3000);
        chat.getChildAt(0).findViewById(R.id.user_chat_item_content).performClick();
        // Row 0 is the newer record, b.wav. The chat channel must also be the one
        // MediaConnectService now serves.
        await("chat plays", () -> "http://127.0.0.1:9/b.wav".equals(playing()) && state() == PlaybackStateCompat.STATE_PLAYING
                && MediaConnectService.CHAT_CHANNEL_ID.equals(field(host.service(MediaConnectService.class), "channel")), 3000);
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        // Next must move to the older record, a.wav, within the chat and not to the feed.
        assertEquals("http://127.0.0.1:9/a.wav", playing());
    }

    @Test
    public void playbackResumesWhenTheAudioFocusComesBackAndTheNotificationKeepsToTheRecordPlaying() throws Exception {
        // Record 1 is cat's and record 2 is bob's. Bob's record is newer (age 20), so it plays
        // first.
        seed(audio("cat", 30, ""), audio("bob", 20, ""));
        // The socket is never accepted from, so a request to it gets no answer until the socket is
        // closed at the end of the try block.
        try (ServerSocket stalled = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // bob's picture is on a host that answers nothing until it goes away
            Object bob = field(((Map<?, ?>) server("mics")).get(2L), "owner");
            Field image = bob.getClass().getDeclaredField("image");
            image.setAccessible(true);
            image.set(bob, "http://127.0.0.1:" + stalled.getLocalPort() + "/bob.png");
            open(true);
            await("plays", () -> playingId() == 2, 5000);
            // another app takes the audio focus for a moment; Android gives it back to a request still held
            AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
            // Reacts to the focus request the app made last, through its own listener.
            AudioFocusRequest focus = shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest;
            focus.getOnAudioFocusChangeListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
            host.run(1000);
            assertEquals(0, playingId());
            // The gain is delivered only to a request that was not abandoned, as the system would
            // do. Record 2 must be playing again afterwards.
            if (shadowOf(audio).getLastAbandonedAudioFocusRequest() != focus) {
                focus.getOnAudioFocusChangeListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
            }
            host.run(300);
            assertEquals(2, playingId());
            content().viewPager.setCurrentItem(1);
            // With the pager on page 1, cat's record plays, and the notification must show cat
            // even though bob's picture is still loading.
            await("cat shown", () -> playingId() == 1 && notification() != null
                    && "cat".equals(notification().extras.getString(Notification.EXTRA_TITLE)), 3000);
        }
        host.run(1000);
        // Closing the socket ends bob's picture load. The late result must not put bob back in the
        // notification.
        assertEquals("cat", notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void upcomingRecordsArePreloadedUntilMemoryRunsLow() throws Exception {
        // Four cat records get ids 1 to 4, with record 4 the newest of them.
        seed(audio("cat", 400, ""), audio("cat", 300, ""), audio("cat", 200, ""), audio("cat", 100, ""));
        try (ServerSocket stalled = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Record 5 points at the silent socket. Records 6 and 7 reuse record 1's recording, so
            // record 7 is the newest and plays first.
            post("bob", null, "http://127.0.0.1:" + stalled.getLocalPort() + "/stalled.wav");
            String source = (String) field(((Map<?, ?>) server("mics")).get(1L), "recording");
            post("bob", null, source);
            post("bob", null, source);
            open(true);
            await("plays", () -> playingId() == 7, 5000);
            // the first upcoming source stalls while the system runs low on memory
            app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        }
        host.run(1000);
        // After the low-memory signal, no upcoming record may have been preloaded.
        for (long id = 1; id <= 4; id++) assertFalse(preloaded(id).exists());
        content().viewPager.setCurrentItem(1);
        // Moving to page 1 must start preloading again, and records 1 and 4 appear in the cache.
        await("preloaded", () -> preloaded(1).exists() && preloaded(4).exists(), 3000);
        content().viewPager.setCurrentItem(3);
        // Page 3 is record 4 (pages 7, 6, 5, 4). It must play from its cached file instead of from
        // its URL.
        await("plays preloaded", () -> String.valueOf(Uri.fromFile(preloaded(4))).equals(playing()), 3000);
    }

    private File preloaded(long id) {
        // The same cache path that playingId matches with its "/sourcesCache/" suffix.
        return new File(app.getCacheDir(), "sourcesCache/" + id);
    }

    private MediaSessionCompat session() {
        return (MediaSessionCompat) field(host.service(MediaConnectService.class), "mediaSession");
    }

    private int state() {
        // Gives -1 once the service has stopped, so the polling predicates do not fail on a null
        // session.
        return host.service(MediaConnectService.class) == null ? -1 : session().getController().getPlaybackState().getState();
    }

    private List<String> actions() {
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : notification().actions) titles.add(action.title.toString());
        return titles;
    }

    /** A media button press as the system hands it to the active media session. */
    private void press(int key) throws Exception {
        // dispatchMediaButton is not public, so reflection invokes it on the platform session as
        // if the press came from com.android.systemui.
        Method dispatch = MediaSession.class.getDeclaredMethod("dispatchMediaButton", RemoteUserInfo.class, Intent.class);
        dispatch.setAccessible(true);
        dispatch.invoke(session().getMediaSession(), new RemoteUserInfo("com.android.systemui", 1, 1000),
                new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        // Gives the session callbacks and the player 300 ms to apply the key before the caller
        // asserts.
        host.run(300);
    }

    /** The root and its children as a media browser sees them. */
    private List<String> browse() {
        List<String> items = new ArrayList<>();
        // A one-element array lets the callback reach the browser, which is not yet assigned when
        // the callback is created.
        MediaBrowserCompat[] browser = new MediaBrowserCompat[1];
        browser[0] = new MediaBrowserCompat(app, new ComponentName(app, MediaConnectService.class), new MediaBrowserCompat.ConnectionCallback() {
            @Override
            public void onConnected() {
                // The root id comes first, then one "mediaId title" entry for each child.
                items.add(browser[0].getRoot());
                browser[0].subscribe(browser[0].getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
                    @Override
                    public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                        for (MediaBrowserCompat.MediaItem item : children) items.add(item.getMediaId() + " " + item.getDescription().getTitle());
                    }
                });
            }
        }, null);
        browser[0].connect();
        // The list holds only what arrived within these 500 ms. Disconnecting afterwards releases
        // the connection so that it does not keep the service running into later checks.
        host.run(500);
        browser[0].disconnect();
        return items;
    }
}

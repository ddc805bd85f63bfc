package com.drarafen.android;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.drarafen.android.activity.MainActivity;
import com.drarafen.android.adapter.MainContentAdapter.ItemViewHolder;
import com.drarafen.android.fragment.MainContentFragment;
import com.drarafen.android.model.AuthenticatedUser;
import com.drarafen.android.model.Record;
import com.drarafen.android.service.APIService;
import com.drarafen.android.service.MainService;
import com.drarafen.android.service.PropertiesService;
import com.drarafen.android.service.model.EmailAuthenticateBody;
import com.drarafen.android.service.model.MicBody;
import com.drarafen.android.service.model.MicHolderBody;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Feed tests: the API stand-in seeded with users ann, bob and cat; ann signed in and shown the feed. */
abstract class FeedBase extends AppTest {
    final List<MediaPlayer> players = new ArrayList<>();
    AuthenticatedUser ann;
    MainActivity main;

    /** Starts the API stand-in from a seed holding these mics (JSON objects). */
    static void seed(String... mics) throws Exception {
        File dir = Files.createTempDirectory("seed").toFile();
        Files.copy(Paths.get("stubs/welcome.wav"), new File(dir, "a.wav").toPath());
        StringBuilder users = new StringBuilder();
        for (String name : new String[] {"ann", "bob", "cat"}) {
            users.append(users.length() > 0 ? "," : "").append("{\"username\":\"").append(name)
                    .append("\",\"email\":\"").append(name).append("@example.com\",\"password\":\"secret123\"}");
        }
        File seed = new File(dir, "seed.json");
        Files.write(seed.toPath(), ("{\"users\":[" + users + "],\"mics\":[" + String.join(",", mics) + "]}").getBytes("UTF-8"));
        Host.startServer(seed.getPath());
    }

    static String audio(String user, int age, String extra) {
        return "{\"user\":\"" + user + "\",\"age\":" + age + ",\"mime_type\":\"audio/wav\",\"duration\":3,\"recording\":\"a.wav\"" + extra + "}";
    }

    static String text(String user, int age, String text, String extra) {
        return "{\"user\":\"" + user + "\",\"age\":" + age + ",\"mime_type\":\"text/plain\",\"text\":\"" + text + "\"" + extra + "}";
    }

    /** A 3 s audio record of a seeded user (in a chat with chatUserId if given), made through the app's API client. */
    static void post(String user, Long chatUserId, String recording) throws Exception {
        as(signIn(user), api -> api.createMic(new MicHolderBody(new MicBody(chatUserId, 0, 0, recording, "audio/wav", 3, false))));
    }

    /** A seeded user signed in through the app's API client (the client keeps its token). */
    static AuthenticatedUser signIn(String name) throws Exception {
        return APIService.getInstance().authenticateEmail(
                new EmailAuthenticateBody(name + "@example.com", "secret123")).execute().body();
    }

    /** Ann, signed in (with the tutorial listened or not), opens the app on the feed. */
    void open(boolean tutorialListened) throws Exception {
        ann = signIn("ann");
        Session.setUser(ann);
        PropertiesService.getInstance().setCredoAccepted(true);
        PropertiesService.getInstance().setTutorialFeedListened(ann.getId(), tutorialListened);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        host = Host.launch(MainActivity.class);
        main = host.await(MainActivity.class);
    }

    MainContentFragment content() {
        return (MainContentFragment) main.getSupportFragmentManager().findFragmentByTag("content");
    }

    MainService.MainBinder feed() {
        return (MainService.MainBinder) field(content(), "mainService");
    }

    Record current() {
        return feed().getCurrentRecord();
    }

    /** A control on the feed page of this record. */
    View control(long recordId, int id) {
        ViewPager pager = content().viewPager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            Object holder = pager.getChildAt(i).getTag();
            if (holder instanceof ItemViewHolder && ((ItemViewHolder) holder).record.getId() == recordId) {
                return pager.getChildAt(i).findViewById(id);
            }
        }
        throw new AssertionError("no page for record " + recordId);
    }

    void click(View view) {
        view.performClick();
        host.step();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the dialog shown last. */
    static List<String> dialogTexts() {
        return dialog() == null || !dialog().isShowing() ? new ArrayList<>() : Host.texts(dialog().getWindow().getDecorView());
    }

    /** The source of the media player that plays, or null. */
    String playing() {
        for (MediaPlayer player : players) {
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) return String.valueOf(shadowOf(player).getSourceUri());
        }
        return null;
    }

    /** The feed record the media player plays (from its URL or its preloaded file), or 0. */
    long playingId() {
        String source = playing();
        for (Record record : feed().getAllRecords()) {
            if (source != null && (source.equals(record.getRecordUrl()) || source.endsWith("/sourcesCache/" + record.getId()))) {
                return record.getId();
            }
        }
        return 0;
    }

    void await(String what, BooleanSupplier condition, long millis) {
        if (!host.until(condition, millis)) throw new AssertionError("timed out: " + what);
    }

    /** A part of the API stand-in's state. */
    static Object server(String name) {
        return field(field(field(Host.class, "server"), "store"), name);
    }

    /** A field of an object (or a static one of a class). */
    static Object field(Object target, String name) {
        try {
            Field field = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

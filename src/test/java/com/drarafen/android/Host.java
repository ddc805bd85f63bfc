package com.drarafen.android;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.maview.permission.PermissionsEngine;

import com.drarafen.android.service.APIService;
import com.drarafen.android.service.PreloaderService;
import com.drarafen.android.service.PropertiesService;
import com.drarafen.apistub.ApiServer;
import com.facebook.AccessToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelderix.android.support.event.EventBus;
import com.squareup.otto.Bus;

import io.realm.Realm;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does, as Android would, the host's part that Robolectric leaves undone: creates the services the
 * app starts (bound ones are created by Robolectric's real bound services), starts the activities
 * it asks for and delivers their results, answers the TTS data check, initialises TTS engines
 * (HostSpeechShadow plays their utterances), gives MediaPlayer media info, feeds the microphone,
 * delivers visualizer captures and draws frames while view animations run. Time on the main looper,
 * frames included, runs as real time does.
 */
public class Host {
    /**
     * A request in serviceRequests with this extra set to true stops the named service instead of
     * starting it.
     */
    static final String STOP = "host.stop";
    /**
     * Start and stop requests waiting for services(), which takes them in arrival order at each
     * step.
     */
    static final List<Intent> serviceRequests = new ArrayList<>();
    /**
     * Milliseconds of real sleep and of looper time per step.
     */
    private static final long STEP = 10;
    private static ApiServer server, stopped;

    /** Intents the app sent outside itself (browser, mail, share, camera, gallery, settings). */
    public final List<Intent> external = new ArrayList<>();
    /**
     * Called with the new top activity whenever a screen is opened or a finished one uncovers the
     * screen below.
     */
    public Consumer<Activity> onScreen;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Open screens, top first.
     */
    private final LinkedList<Screen> stack = new LinkedList<>();
    /**
     * Service class name to the connection keeping it bound; a name is present while Host keeps
     * that service started, and insertion order is the order endProcess releases them in.
     */
    private final Map<String, ServiceConnection> started = new LinkedHashMap<>();
    /**
     * Start commands waiting until their service has an instance to receive them.
     */
    private final List<Intent> commands = new ArrayList<>();
    /**
     * Engines already given onInit, compared by identity, so each gets it only once.
     */
    private final Set<TextToSpeech> speech = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Start ids handed to onStartCommand, counting up from 1 for each delivered command.
     */
    private int startId;
    /**
     * Offscreen bitmap that draw() renders into, kept while the screen size stays the same.
     */
    private Bitmap frame;

    private static class Screen {
        ActivityController<? extends Activity> controller;
        Intent request;
        /**
         * -1 for the launched screen; only a value of 0 or more returns a result to caller,
         * against request, when the screen finishes.
         */
        int requestCode;
        Activity caller;
        /**
         * Whether Host has resumed this screen and not paused it since, so it is paused only once.
         */
        boolean resumed;
    }

    /** Starts the API stand-in, from empty state or a seed file, where config_api_url points. */
    public static void startServer(String seed) throws Exception {
        if (server != null) server.stop();
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.config_api_url)).getPort();
        server = seed == null ? ApiServer.start(port) : ApiServer.start(port, new File(seed));
    }

    /** Takes the API stand-in away, as a lost connection would, until the next startServer. */
    public static void stopServer() {
        if (server == null) return;
        server.stop();
        stopped = server;
        server = null;
    }

    /** Brings the stand-in that stopServer took away back, with the state it had. */
    public static void resumeServer() throws Exception {
        // Requires an earlier stopServer, since stopped is otherwise null.
        server = stopped.restart();
    }

    public static Host launch(Intent intent) {
        // Real bound services make Robolectric create a service instance on bind, which services()
        // relies on to start services.
        System.setProperty("robolectric.bindRealServices", "true");
        serviceRequests.clear();
        // Every medium lasts 3000 ms and prepares without delay unless a test registers other info
        // for its source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Each AudioRecord gets its own Microphone at its sample rate and channel count.
        ShadowAudioRecord.setSourceProvider(record -> new Microphone(record.getSampleRate(), record.getChannelCount()));
        // Real view animations are then moved forward frame by frame by draw().
        ShadowView.setUseRealViewAnimations(true);
        // a frame moves the clock by a millisecond; step keeps frames from running ahead of it
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        // Android reports no disconnection for a connection the app itself unbinds.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        Host host = new Host();
        // The first screen has request code -1 and no caller, so it never delivers a result.
        host.open(intent, -1, null);
        // One step lets the launch's posted work run before the caller goes on.
        host.step();
        return host;
    }

    public static Host launch(Class<? extends Activity> activity) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    /**
     * Ends the app process: destroys what still runs, and drops what a new process would not
     * have (static state, event bus subscribers).
     */
    public static void endProcess(Host host) throws Exception {
        // With no host only the static state below is reset.
        if (host != null) {
            for (Screen screen : host.stack) {
                // Each screen is paused only if still resumed, then stopped and destroyed.
                if (screen.resumed) screen.controller.pause();
                screen.controller.stop().destroy();
            }
            host.stack.clear();
            // Keys are copied because release removes them from started.
            for (String name : new ArrayList<>(host.started.keySet())) host.release(name);
            host.step();
        }
        // Static, non-final fields of these classes are reset, booleans to false, longs to 0 and
        // the other fields to null, so the next process builds its singletons anew.
        for (Class<?> type : new Class<?>[] {Session.class, APIService.class, PropertiesService.class,
                PreloaderService.class, UILifecycleTracker.class, Realm.class, AccessToken.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? (Object) false
                            : field.getType() == long.class ? (Object) 0L : null);
                }
            }
        }
        // Both Otto buses lose every handler and producer, so objects of the ended process no
        // longer receive events.
        for (Bus bus : new Bus[] {EventBus.getInstance(), (Bus) staticField(PermissionsEngine.class, "eventBus")}) {
            ((Map<?, ?>) field(bus, "handlersByType")).clear();
            ((Map<?, ?>) field(bus, "producersByType")).clear();
        }
        serviceRequests.clear();
        HostVisualizerShadow.capturing.clear();
    }

    /** Ends the app process and starts a new one over what the app stored: the application is created again. */
    public static void restartProcess(Host host) throws Exception {
        endProcess(host);
        Application app = RuntimeEnvironment.getApplication();
        // The application keeps its lifecycle callbacks in this list; clearing it stops onCreate
        // from registering a second set beside the old one.
        Field callbacks = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        callbacks.setAccessible(true);
        ((List<?>) callbacks.get(app)).clear();
        // ImageLoader is destroyed so the new onCreate can configure it again.
        ImageLoader.getInstance().destroy();
        app.onCreate();
    }

    private static Object staticField(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    public Activity top() {
        // Null when no screen is open.
        return stack.isEmpty() ? null : stack.getFirst().controller.get();
    }

    public <T extends Activity> T top(Class<T> type) {
        Activity activity = top();
        return type.isInstance(activity) ? type.cast(activity) : null;
    }

    /** Waits until the app shows an activity of this type (and lets it settle). */
    public <T extends Activity> T await(Class<T> type) {
        // The timeout is 15 s; the error names the activity shown instead.
        if (!until(() -> top(type) != null, 15000)) {
            throw new AssertionError("expected " + type.getSimpleName() + ", showing " + top());
        }
        run(300);
        return top(type);
    }

    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Steps at least once, so run(0) still advances one step.
        do step(); while (System.currentTimeMillis() < end);
    }

    public boolean until(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked before each step, so it returns true at once without stepping
        // when it already holds, and false once the time passes end with it still unmet.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            step();
        }
        return true;
    }

    public void back() {
        // onBackPressed is called on the top activity directly; the step then handles any finish
        // it causes.
        top().onBackPressed();
        step();
    }

    public void click(int viewId) {
        View view = top().findViewById(viewId);
        // The failure names the view by its resource entry name.
        if (view == null) throw new AssertionError("no view " + app.getResources().getResourceEntryName(viewId) + " in " + top());
        view.performClick();
        step();
    }

    /**
     * Answers the top activity's pending permission request as the user does in the system's
     * dialog (which pauses the activity): grant, deny, or deny and never ask again.
     */
    public void answerPermissions(boolean grant, boolean askAgain) {
        answerPermissions(permission -> grant, askAgain);
    }

    /** The same, granting only the permissions that grant accepts and denying the others. */
    public void answerPermissions(Predicate<String> grant, boolean askAgain) {
        // Collects any permission request the app has just made into external first; the last such
        // request there is the one answered.
        activities();
        Activity activity = top();
        Intent request = null;
        for (Intent intent : external) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) request = intent;
        }
        if (request == null) throw new AssertionError("no permission request from " + activity);
        external.remove(request);
        String[] permissions = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = grant.test(permissions[i]);
            // A granted permission is granted to the app; a denied one sets the rationale flag to
            // askAgain, so false reads as never ask again.
            if (granted) shadowOf(app).grantPermissions(permissions[i]);
            else shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[i], askAgain);
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Pausing before the result and resuming after copies the system dialog covering the
        // activity.
        stack.getFirst().controller.pause();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        stack.getFirst().controller.resume();
        step();
    }

    /** The running instance of a service, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        try {
            // Reads Robolectric's internal map of real bound services, keyed by component; a
            // service never bound or already unbound has no record.
            Object real = field(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
            Object record = ((Map<ComponentName, Object>) field(real, "records")).get(new ComponentName(app, type));
            return record == null ? null : (T) field(record, "service");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void step() {
        try {
            // Real time passes too, so work on other threads moves on alongside the looper.
            Thread.sleep(STEP);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Example: with the clock at 1000, end is 1010; tasks due at 1003 and 1008 run, one due at
        // 1012 waits for the next step, and the clock is then set to 1010.
        long end = SystemClock.uptimeMillis() + STEP;
        // tasks run in time order up to the host's clock, and frames follow it
        while (SystemClock.uptimeMillis() <= end && !looper.getNextScheduledTaskTime().isZero()
                && looper.getNextScheduledTaskTime().toMillis() <= end) {
            looper.runOneTask();
        }
        // When the tasks left the clock short of end it is moved up to end, so frames and delayed
        // tasks keep pace with the time just slept.
        if (SystemClock.uptimeMillis() < end) SystemClock.setCurrentTimeMillis(end);
        // The remaining duties run after the looper, in this order, every step.
        speak();
        draw();
        HostVisualizerShadow.capture(System.currentTimeMillis());
        services();
        activities();
        finished();
    }

    private void speak() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Only the most recently created engine is seen; add returns true the first time it is
        // met, and that is when onInit reports success.
        if (tts != null && speech.add(tts)) shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    /**
     * Draws the top screen while a view animation runs on it, as Android's frames would: view
     * animations advance only as they are drawn, and Robolectric draws no frames.
     */
    private void draw() {
        Activity top = top();
        View decor = top == null ? null : top.getWindow().getDecorView();
        try {
            // No frame is drawn without a top screen, while nothing animates, or before the window
            // has a width.
            if (decor == null || !animating(decor) || decor.getWidth() == 0) return;
            Object attachInfo = field(decor, View.class, "mAttachInfo");
            Field time = attachInfo.getClass().getDeclaredField("mDrawingTime");
            time.setAccessible(true);
            // Animations take their current time from the attach info's drawing time, so it is set
            // to the looper clock before drawing.
            time.setLong(attachInfo, SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // A new bitmap is made only when the decor size changes.
        if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
            frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        }
        // Pre-draw listeners run first, as a real frame would run them.
        decor.getViewTreeObserver().dispatchOnPreDraw();
        decor.draw(new Canvas(frame));
    }

    /**
     * True if the view or any descendant has an animation set, or a ViewGroup still holds children
     * animating out after removal.
     */
    private static boolean animating(View view) throws ReflectiveOperationException {
        if (view.getAnimation() != null) return true;
        if (view instanceof ViewGroup) {
            List<?> disappearing = (List<?>) field(view, ViewGroup.class, "mDisappearingChildren");
            if (disappearing != null && !disappearing.isEmpty()) return true;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (animating(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    private void services() {
        // Requests are taken first in, first out; a STOP request releases that class at once.
        while (!serviceRequests.isEmpty()) {
            Intent request = serviceRequests.remove(0);
            String name = request.getComponent().getClassName();
            if (request.getBooleanExtra(STOP, false)) {
                release(name);
            } else {
                // A class is bound once, with a keeper whose callbacks do nothing;
                // BIND_AUTO_CREATE makes Robolectric create the service, and the keeper's binding
                // keeps it.
                if (!started.containsKey(name)) {
                    ServiceConnection keeper = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName component, IBinder binder) {}

                        @Override
                        public void onServiceDisconnected(ComponentName component) {}
                    };
                    started.put(name, keeper);
                    app.bindService(new Intent().setComponent(request.getComponent()), keeper, Context.BIND_AUTO_CREATE);
                }
                // Every start request, the first included, queues a command, so repeated starts
                // each reach onStartCommand.
                commands.add(request);
            }
        }
        // Commands for services not yet created stay queued for a later step; the list is copied
        // because delivered ones are removed.
        for (Intent command : new ArrayList<>(commands)) {
            Service service = service(serviceClass(command.getComponent().getClassName()));
            if (service != null) {
                commands.remove(command);
                // Flags are 0, and start ids keep counting across all services.
                service.onStartCommand(command, 0, ++startId);
            }
        }
        for (String name : new ArrayList<>(started.keySet())) {
            Service service = service(serviceClass(name));
            // A service that called stopSelf loses its keeper binding.
            if (service != null && shadowOf(service).isStoppedBySelf()) release(name);
        }
    }

    private void release(String name) {
        ServiceConnection keeper = started.remove(name);
        // Unknown names are ignored, so releasing twice does nothing more.
        if (keeper != null) app.unbindService(keeper);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void activities() {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            // The TTS data check is answered at once with a pass, delivered to the top activity,
            // without opening a screen.
            if (TextToSpeech.Engine.ACTION_CHECK_TTS_DATA.equals(intent.getAction())) {
                shadowOf(top()).receiveResult(intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
            } else if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                external.add(intent);
            } else {
                // The current top becomes the caller that receives the result when the new screen
                // finishes.
                open(intent, started.requestCode, top());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode, Activity caller) {
        Screen previous = stack.isEmpty() ? null : stack.getFirst();
        // The previous screen is paused before the new one is created, and only stopped, with its
        // state saved, afterwards; a previous screen already finishing is left for finished() to
        // stop.
        if (previous != null && previous.resumed) {
            previous.controller.pause();
            previous.resumed = false;
        }
        Screen screen = new Screen();
        try {
            // setup() takes the new activity through create, start and resume and makes it
            // visible.
            screen.controller = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        screen.request = intent;
        screen.requestCode = requestCode;
        screen.caller = caller;
        screen.resumed = true;
        if (previous != null && !previous.controller.get().isFinishing()) {
            previous.controller.saveInstanceState(new Bundle()).stop();
        }
        stack.addFirst(screen);
        shown();
    }

    private void finished() {
        for (Screen screen : new ArrayList<>(stack)) {
            Activity activity = screen.controller.get();
            // Only screens that are finishing but not yet destroyed are handled; iterating a copy
            // lets the stack change during the loop.
            if (!activity.isFinishing() || activity.isDestroyed()) continue;
            boolean wasTop = screen == stack.getFirst();
            // The leaving screen is paused before the one below comes back.
            if (screen.resumed) screen.controller.pause();
            stack.remove(screen);
            if (wasTop && !stack.isEmpty()) {
                Screen next = stack.getFirst();
                // A screen below that is itself finishing is not brought back; the loop reaches it
                // later, since the copy is in stack order.
                if (!next.controller.get().isFinishing()) {
                    // The screen below restarts, gets the result, then resumes, so
                    // onActivityResult runs before onResume; the result goes only to a caller that
                    // asked with a request code of 0 or more and is that screen.
                    next.controller.restart();
                    if (screen.requestCode >= 0 && screen.caller == next.controller.get()) {
                        ShadowActivity result = shadowOf(activity);
                        shadowOf(screen.caller).receiveResult(screen.request, result.getResultCode(), result.getResultIntent());
                    }
                    next.controller.resume();
                    next.resumed = true;
                }
            }
            // The finished screen is stopped and destroyed after the next one resumes.
            screen.controller.stop().destroy();
            // Listeners hear of the uncovered screen only when the top changed.
            if (wasTop && !stack.isEmpty()) shown();
        }
    }

    private void shown() {
        if (onScreen != null) onScreen.accept(top());
    }

    /** The texts shown on the screen, in view order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view hides its whole subtree; texts come depth first in child order.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Looks only at fields declared on the target's own runtime class; the three-argument form
     * names the class for inherited fields.
     */
    static Object field(Object target, String name) throws ReflectiveOperationException {
        return field(target, target.getClass(), name);
    }

    private static Object field(Object target, Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** A microphone picking up a 440 Hz tone, delivering samples at the rate and channel count it records. */
    private static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private final int rate, channels;
        private long position;

        Microphone(int rate, int channels) {
            this.rate = rate;
            this.channels = channels;
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            for (int i = 0; i < size; i++) {
                // position counts interleaved samples; dividing by channels gives the frame index,
                // so all channels of a frame get the same value, e.g. at 44100 Hz stereo positions
                // 0 and 1 are frame 0, 2 and 3 frame 1; amplitude 8000 stays within the short
                // range.
                data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (position++ / channels) / rate));
            }
            // The read takes as long as its samples last in real time.
            pace(size);
            return size;
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            // An odd byte count drops its last byte, and the returned count is always even.
            short[] samples = new short[size / 2];
            readInShortArray(samples, 0, samples.length, blocking);
            for (int i = 0; i < samples.length; i++) {
                // Each sample is written little endian, low byte first.
                data[offset + 2 * i] = (byte) samples[i];
                data[offset + 2 * i + 1] = (byte) (samples[i] >> 8);
            }
            return samples.length * 2;
        }

        private void pace(int samples) {
            try {
                // Example: 4410 mono samples at 44100 Hz sleep 100 ms; integer division makes
                // reads shorter than a millisecond return without sleeping.
                Thread.sleep(samples * 1000L / rate / channels);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}

package com.drarafen.android;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.drarafen.android.model.AuthenticatedUser;
import com.drarafen.android.model.Record;
import com.drarafen.android.service.API;
import com.drarafen.android.service.APIService;
import com.drarafen.android.service.model.MicBody;
import com.drarafen.android.service.model.MicHolderBody;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Function;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Other signed-up users act on the API stand-in through the app's own API client.
 */
public abstract class AsUserTest extends AppTest {

    /** Runs one call with that user's token, leaving the app's token as it was. */
    protected static <T> T as(AuthenticatedUser user, Function<API, Call<T>> call) {
        API api = APIService.getInstance();
        String token = APIService.getAuthorizeToken();
        APIService.setAuthorizeToken(user.getToken());
        try {
            Response<T> response = call.apply(api).execute();
            if (!response.isSuccessful()) throw new AssertionError(response.code() + " " + response.errorBody().string());
            return response.body();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            APIService.setAuthorizeToken(token);
        }
    }

    /** A voice record the user uploads (to a chat with chatWith, or to the user's channel). */
    protected static Record record(AuthenticatedUser user, Long chatWith) throws Exception {
        String url = as(user, api -> api.getUploadMicUrl("r.wav")).getUrl();
        RequestBody wav = RequestBody.create(MediaType.parse("audio/wav"), Files.readAllBytes(Paths.get("stubs/welcome.wav")));
        if (!APIService.getUploadInstance().uploadRecord(url, wav).execute().isSuccessful()) throw new AssertionError(url);
        String recording = url.substring(0, url.indexOf('?'));
        return as(user, api -> api.createMic(new MicHolderBody(new MicBody(chatWith, 34.05, -118.25, recording, "audio/wav", 1, false))));
    }

    /** A finger dragging across a view from (x, y) by (dx, dy). */
    protected static void drag(Host host, View view, float x, float y, float dx, float dy) {
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 30 * i, action, x + dx * i / 10, y + dy * i / 10, 0));
            host.step();
        }
        host.run(500);
    }

    /** A finger swiping the row at that position left (or right) across the list. */
    protected static void swipe(Host host, RecyclerView list, int position, boolean left) {
        View row = row(host, list, position);
        drag(host, list, list.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, (left ? -1 : 1) * list.getWidth() / 2f, 0);
    }

    /** A tap on that view of the row at that position. */
    protected static void tap(Host host, RecyclerView list, int position, int viewId) {
        row(host, list, position).findViewById(viewId).performClick();
        host.step();
    }

    /** How high the bars of a record's visualizer stand. */
    protected static double waveform(View visualizer) throws ReflectiveOperationException {
        Field bars = visualizer.getClass().getDeclaredField("aimData");
        bars.setAccessible(true);
        double sum = 0;
        for (double bar : (double[]) bars.get(visualizer)) sum += bar;
        return sum;
    }

    protected static RecyclerView list(Host host, int id) {
        return (RecyclerView) host.top().findViewById(id);
    }

    /** The row view showing that adapter position (the list scrolls to it as a fling would). */
    protected static View row(Host host, RecyclerView list, int position) {
        list.smoothScrollToPosition(position);
        host.until(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE, 3000);
        host.run(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) throw new AssertionError("no row " + position);
        return holder.itemView;
    }
}

package com.drarafen.android;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Gestures and list rows as a finger and the screen give them.
 */
public abstract class AsUserTest extends AppTest {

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

    /** The row view showing that adapter position (the list scrolls to it as a fling would, again where a change of the list stopped it). */
    protected static View row(Host host, RecyclerView list, int position) {
        long end = System.currentTimeMillis() + 5000;
        do {
            list.smoothScrollToPosition(position);
            host.step();
            host.until(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE, 3000);
        } while (list.findViewHolderForAdapterPosition(position) == null && System.currentTimeMillis() < end);
        host.run(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) throw new AssertionError("no row " + position);
        return holder.itemView;
    }
}

package com.loopeer.itemtouchhelperextension;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Stands in for ItemTouchHelperExtension (com.loopeer.itemtouchhelperextension, not served): the
 * support library's ItemTouchHelper with swipes stopped at the row's options width
 * (Extension.getActionWidth), so a swiped row stays open there. A swipe counts once it passes half
 * that width.
 */
public class ItemTouchHelperExtension extends ItemTouchHelper {

    public ItemTouchHelperExtension(Callback callback) {
        // The app's callback runs inside the support library's ItemTouchHelper through a wrapper;
        // the library's own class instead re-implements that helper as an item decoration, and its
        // Callback extends no support class.
        super(new OptionsWidthCallback(callback));
    }

    public abstract static class Callback extends ItemTouchHelper.Callback {
    }

    /**
     * Hands the app's callback its calls with the swipe offset kept within the options width.
     */
    private static class OptionsWidthCallback extends ItemTouchHelper.Callback {

        private final Callback callback;

        OptionsWidthCallback(Callback callback) {
            this.callback = callback;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return callback.getMovementFlags(recyclerView, viewHolder);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return callback.onMove(recyclerView, viewHolder, target);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            callback.onSwiped(viewHolder, direction);
        }

        @Override
        public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
            int width = viewHolder.itemView.getWidth();
            return width > 0 ? actionWidth(viewHolder) / 2 / width : super.getSwipeThreshold(viewHolder);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            callback.onChildDraw(c, recyclerView, viewHolder, clamp(viewHolder, dX), dY, actionState, isCurrentlyActive);
        }

        @Override
        public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {
            callback.onChildDrawOver(c, recyclerView, viewHolder, clamp(viewHolder, dX), dY, actionState, isCurrentlyActive);
        }

        private static float actionWidth(RecyclerView.ViewHolder viewHolder) {
            return viewHolder instanceof Extension
                    ? ((Extension) viewHolder).getActionWidth() : viewHolder.itemView.getWidth();
        }

        private static float clamp(RecyclerView.ViewHolder viewHolder, float dX) {
            float width = actionWidth(viewHolder);
            return Math.max(-width, Math.min(width, dX));
        }
    }
}

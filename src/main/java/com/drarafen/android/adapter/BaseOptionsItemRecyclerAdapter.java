/*
 * Adds swipe-to-reveal option panels to a list adapter: each row holder has a front view that
 * slides sideways to expose a panel behind it, and one SwipeController per adapter drives the
 * slide. The controller remembers the last opened holder, closes it when another row starts a
 * swipe, and pins a swiped row's front view open by the width of its panel. During a drag it
 * records which side is showing, so only that side's panel is visible.
 */
package com.drarafen.android.adapter;

import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import com.loopeer.itemtouchhelperextension.Extension;
import com.loopeer.itemtouchhelperextension.ItemTouchHelperExtension;

public abstract class BaseOptionsItemRecyclerAdapter<ITEM> extends BaseItemRecyclerAdapter<ITEM, BaseOptionsItemRecyclerAdapter.OptionsViewHolder>
{
	private final SwipeController itemSwipeListener = new SwipeController();

	public SwipeController getItemSwipeListener() {
		return itemSwipeListener;
	}

	public abstract static class OptionsViewHolder extends RecyclerView.ViewHolder implements Extension
	{
		/**
		 * ItemTouchHelper.LEFT, RIGHT, or 0 when closed; updateOptionsViews shows only the panel
		 * for this side.
		 */
		private int currentDirection = 0;

		/**
		 * Survives reset, which clears only currentDirection, so getActionWidth can still find the
		 * panel width after the row is reset.
		 */
		private int lastDirection = 0;

		OptionsViewHolder(View itemView) {
			super(itemView);
		}

		abstract public int getOptionsDirections();

		abstract public @Nullable View getOptionsView(int direction);

		/**
		 * Width is 0 when the last direction has no panel, so onSwiped then leaves the front view
		 * at offset 0.
		 */
		final public float getActionWidth() {
			View optionsView = getOptionsView(lastDirection);
			return (optionsView != null) ? optionsView.getWidth() : 0;
		}

		abstract public View getFrontView();

		void reset(boolean animate) {
			currentDirection = 0;
			if (animate) {
				getFrontView().animate().translationX(0).setDuration(200).start();
			} else {
				getFrontView().clearAnimation();
				getFrontView().setTranslationX(0);
			}
			updateOptionsViews();
		}

		@SuppressWarnings("RestrictedApi")
		private void updateOptionsViews() {
			View v = getOptionsView(ItemTouchHelper.LEFT);
			if (v != null) {
				v.setVisibility(currentDirection == ItemTouchHelper.LEFT ? View.VISIBLE : View.INVISIBLE);
			}
			v = getOptionsView(ItemTouchHelper.RIGHT);
			if (v != null) {
				v.setVisibility(currentDirection == ItemTouchHelper.RIGHT ? View.VISIBLE : View.INVISIBLE);
			}
		}

	}

	/**
	 * Class for doing swipes using ItemTouchHelperExtension.Callback
	 *
	 * @see ItemTouchHelperExtension.Callback
	 */
	@SuppressWarnings("RestrictedApi")
	public static class SwipeController extends ItemTouchHelperExtension.Callback
	{

		private OptionsViewHolder lastViewHolder;
		private boolean touchCancelled = false;

		public SwipeController() {
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
			return false;
		}

		public void closeOpened() {
			if (this.lastViewHolder != null) this.lastViewHolder.reset(true);
			this.lastViewHolder = null;
		}

		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			OptionsViewHolder holder = (OptionsViewHolder) viewHolder;
			if (lastViewHolder != null && !lastViewHolder.equals(holder)) {
				lastViewHolder.reset(true);
				lastViewHolder = null;
			}
			touchCancelled = false;
			holder.reset(false);
			// Drag flags are 0, so rows never reorder; swipe flags come from the holder, and 0
			// means that row cannot be swiped.
			return makeMovementFlags(0, holder.getOptionsDirections());
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
			lastViewHolder = (OptionsViewHolder) viewHolder;
			float width = lastViewHolder.getActionWidth();
			float x = (swipeDir == ItemTouchHelper.LEFT)
				? (width * -1) : width;
			lastViewHolder.getFrontView().setX(x);
		}

		@Override
		public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
			OptionsViewHolder holder = (OptionsViewHolder) viewHolder;
			// A dX of exactly 0 counts as LEFT.
			holder.lastDirection = holder.currentDirection = ((dX <= 0) ? ItemTouchHelper.LEFT : ItemTouchHelper.RIGHT);
			holder.updateOptionsViews();
			// touchCancelled is cleared in getMovementFlags, so the front view gets one cancel
			// event until that method runs again.
			if (!touchCancelled) {
				touchCancelled = true;
				//cancel touch events dispatching when we move to this state.
				holder.getFrontView().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
			}
		}

		/**
		 * The front view's translation follows the horizontal offset dX on every frame of the
		 * drag.
		 */
		@Override
		public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
			((OptionsViewHolder) viewHolder).getFrontView().setTranslationX(dX);
		}

	}

}

/*
 * Sends captured waveform data for the playing record to the list row showing it, matching rows by
 * item id, and keeps that routing correct as rows scroll in and out. An id of 0 means no record is
 * being tracked.
 */
package com.drarafen.android.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drarafen.android.audio.VisualizerProcessor;

public class RecyclerAdapterVisualizerListener implements VisualizerProcessor.VisualizerListener, RecyclerView.OnChildAttachStateChangeListener
{
	private RecyclerView recyclerView;
	private AudioVisualizerViewContainer viewContainer;
	private long lastRecordId;

	public void setRecyclerView(@Nullable RecyclerView recyclerView) {
		if (this.recyclerView == recyclerView) {
			return;
		}
		if (this.recyclerView != null) this.recyclerView.removeOnChildAttachStateChangeListener(this);
		this.recyclerView = recyclerView;
		if (recyclerView != null) recyclerView.addOnChildAttachStateChangeListener(this);
		// Drops any holder that belongs to the previous list, and the id, so the next capture looks
		// its row up in this list.
		this.viewContainer = null;
		this.lastRecordId = 0;
	}

	@Override
	public boolean onVisualizerDataCapture(long id, @NonNull byte[] waveformData) {
		if (recyclerView == null) {
			return false;
		}
		// A new id clears the previous row's waveform before the new row is looked up; if that row
		// is off screen the lookup gives null, and later captures for the same id only return
		// true.
		if (lastRecordId != id) {
			lastRecordId = id;
			if (viewContainer != null) viewContainer.getVisualizerView().clearData();
			viewContainer = (AudioVisualizerViewContainer) recyclerView.findViewHolderForItemId(id);
		}
		if (viewContainer != null) viewContainer.getVisualizerView().setData(waveformData);
		return true;
	}

	@Override
	public void onChildViewAttachedToWindow(View view) {
		if (recyclerView == null || lastRecordId == 0) return;
		RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(view);
		// Only the tracked record's row is taken up, and nothing changes if it is already the
		// holder in use.
		if (holder == null || lastRecordId != holder.getItemId()) return;
		if (viewContainer != null) {
			if (holder.equals(viewContainer)) {
				return;
			}
			viewContainer.getVisualizerView().clearData();
		}
		viewContainer = (AudioVisualizerViewContainer) holder;
	}

	@Override
	public void onChildViewDetachedFromWindow(View view) {
		if (recyclerView == null || lastRecordId == 0) return;
		RecyclerView.ViewHolder holder = this.recyclerView.getChildViewHolder(view);
		if (holder == null || lastRecordId != holder.getItemId()) return;
		// Forgetting the id means a reattached row is ignored until the next capture finds it
		// again.
		if (viewContainer != null) viewContainer.getVisualizerView().clearData();
		viewContainer = null;
		lastRecordId = 0;
	}
}

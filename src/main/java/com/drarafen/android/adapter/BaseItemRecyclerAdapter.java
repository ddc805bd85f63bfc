/*
 * Keeps a RecyclerView adapter's rows in one list and pairs each change with the matching notify
 * call, so the view redraws only after the list is updated. Bulk replacements and appends signal a
 * full refresh, while single inserts, removals and replacements signal only the affected position.
 */
package com.drarafen.android.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseItemRecyclerAdapter<ITEM, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
{
	/**
	 * getItems returns this list itself, so edits made through it skip the notify calls.
	 */
	private final ArrayList<ITEM> items = new ArrayList<>();

	public void removeItems() {
		items.clear();
		notifyDataSetChanged();
	}

	public void setItems(List<ITEM> newItems) {
		items.clear();
		items.addAll(newItems);
		notifyDataSetChanged();
	}

	public void setItems(ITEM[] newItems) {
		items.clear();
		items.addAll(Arrays.asList(newItems));
		notifyDataSetChanged();
	}

	public void setItem(int pos, ITEM item) {
		items.set(pos, item);
		notifyItemChanged(pos);
	}

	/**
	 * Empty input returns early, which skips a needless full refresh.
	 */
	public void addItems(List<ITEM> newItems) {
		if (newItems.isEmpty()) {
			return;
		}
		items.addAll(newItems);
		notifyDataSetChanged();
	}

	public void addItems(ITEM[] newItems) {
		if (newItems.length == 0) {
			return;
		}
		items.addAll(Arrays.asList(newItems));
		notifyDataSetChanged();
	}

	public ITEM removeItem(int index) {
		ITEM item = items.remove(index);
		notifyItemRemoved(index);
		return item;
	}

	public void addItem(ITEM item, int position) {
		this.items.add(position, item);
		notifyItemInserted(position);
	}

	public void addItem(ITEM item) {
		this.items.add(item);
		// The appended item sits at the new size minus one, e.g. position 3 after the list grows
		// to 4.
		notifyItemInserted(this.items.size() - 1);
	}

	public ArrayList<ITEM> getItems() {
		return items;
	}

	public ITEM getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

}

/*
 * Adds lookups by item id and in-place replacement of items sharing an id to the list adapter.
 * Matching calls equals on each stored item's getId, so stored items are expected to have non-null
 * ids.
 */
package com.pelderix.android.widget;

import com.pelderix.android.domain.Identifiable;

import java.util.List;

public abstract class BaseIdentifiableItemAdapter<T extends Identifiable<ID>, ID> extends BaseItemAdapter<T> {

    @Override
    public long getItemId(int position) {
        ID id = items.get(position).getId();
        // Numeric ids become the row id; any other id type falls back to the position, which
        // changes when items move.
        return id instanceof Number? ((Number)id).longValue() : position;
    }

    public boolean hasItemWithId(ID id) {
        for(T item : items) if(item.getId().equals(id)) return true;
        return false;
    }

    public T getItemById(ID id) {
        for(T item : items) if(item.getId().equals(id)) return item;
        return null;

    }

    public int getItemIndexById(ID id) {
        for(int i = 0; i < items.size(); i++) {
            if(items.get(i).getId().equals(id)) return i;
        }

        return -1;
    }

    /**
     * Replaces stored items whose id matches an incoming item; incoming items with no match are
     * not added, so the size never changes. Only the first stored match is replaced, an incoming
     * duplicate id overwrites the earlier one, and the adapter is notified even if nothing
     * matched.
     */
    public void setItems(List<T> items) {

        if(items == null || items.size() == 0) return;

        int count = this.items.size();
        for(T item : items) {
            for(int i = 0; i < count; i++) {
                if(this.items.get(i).getId().equals(item.getId())) {
                    this.items.set(i, item);
                    break;
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Same in-place replacement for an array, with the same rules on no match and duplicate ids.
     */
    public void setItems(T[] items) {

        if(items == null || items.length == 0) return;

        int count = this.items.size();
        for(T item : items) {
            for(int i = 0; i < count; i++) {
                if(this.items.get(i).getId().equals(item.getId())) {
                    this.items.set(i, item);
                    break;
                }
            }
        }

        notifyDataSetChanged();
    }
}

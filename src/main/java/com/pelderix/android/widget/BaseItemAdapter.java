/*
 * Keeps an ArrayList of items behind an Android BaseAdapter and calls notifyDataSetChanged after
 * mutations so attached views refresh. Subclasses still supply getView. The items field is
 * package-visible so subclasses in this package, such as the identifiable adapter, can edit it
 * directly.
 */
package com.pelderix.android.widget;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class BaseItemAdapter<T> extends BaseAdapter {

    final ArrayList<T> items;

    public BaseItemAdapter() {
        items = new ArrayList<>();
    }

    public void add(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addAll(T[] items) {
        // Null or empty input returns without notifying.
        if(items == null || items.length == 0) return;
        Collections.addAll(this.items, items);
        notifyDataSetChanged();
    }

    public void addAll(Collection<T> items) {
        if(items == null || items.size() == 0) return;
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clearAndAddAll(T[] items) {
        // Always notifies, even when the list was and stays empty.
        this.items.clear();
        if(items != null && items.length != 0) Collections.addAll(this.items, items);
        notifyDataSetChanged();
    }

    public void clearAndAddAll(Collection<T> items) {
        this.items.clear();
        if(items != null && items.size() != 0) this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        // Notifies only when something was actually removed.
        if(items.size() != 0) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public void sort(Comparator<T> comparator) {
        if(items.size() != 0) {
            // Skips sorting and notification for an empty list.
            Collections.sort(items, comparator);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first item equal to the argument and notifies only if one was found.
     */
    public void remove(T item) {
        boolean changed = false;
        Iterator<T> it = items.iterator();
        while(it.hasNext()) {
            if(it.next().equals(item)) {
                it.remove();
                changed = true;
                break;
            }
        }
        if(changed) notifyDataSetChanged();
    }

    public void remove(int position) {
        // An out-of-range position throws IndexOutOfBoundsException before any notification.
        items.remove(position);
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        // Read-only view of the live list, so it reflects later changes.
        return Collections.unmodifiableList(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    public void setItem(int position, T item) {
        items.set(position, item);
        notifyDataSetChanged();
    }

    public int getItemIndex(T item) {
        for(int i = 0; i < items.size(); i++) {
            // Compares with equals on the stored item and returns -1 when none match.
            if(items.get(i).equals(item)) return i;
        }

        return -1;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the row id.
        return position;
    }
}

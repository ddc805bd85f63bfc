/*
 * Keeps a list of items with a current position that moves forward and back, and trims items far
 * from it. getNext drops the head once the current position would reach preserveCount. getPrevious
 * drops the tail when more than preserveCount items lie from the current one to the end. The add
 * methods load pages at either end while keeping the current item in place. NO_INDEX means no
 * current item; reset and setItems leave the queue in that state. Changes to the list and position
 * happen under LOCK.
 */
package com.drarafen.android.model;

import android.support.annotation.Nullable;

import java.util.ArrayList;

public class PreserveQueue<MODEL> {
    private static final int NO_INDEX = -1;

    private final ArrayList<MODEL> items;
    private final int preserveCount;
    private int itemIndex;
    private final Object LOCK = new Object();
    private MODEL currentItem;

    public PreserveQueue(int preserveCount) {
        // The window never holds fewer than 3 items, whatever the caller passes.
        this.preserveCount = Math.max(3, preserveCount);
        items = new ArrayList<>(this.preserveCount + 1);
        reset();
    }

    public ArrayList<MODEL> getAll() {
        return new ArrayList<>(items);
    }

    public MODEL get(int position) {
        return items.get(position);
    }

    public int size() {
        return items.size();
    }

    public void trimPrevious(int count) {
        // Returns early when nothing lies before the current item.
        if (itemIndex < 1 && items.size() > 0) return;
        synchronized (LOCK) {
            // Keeps count items before the current one and at least count after. For example, with
            // size 10, index 6 and count 2, cc is min(4, 7) = 4, so four items go and the index
            // becomes 2.
            int cc = Math.min(itemIndex - count, items.size() - 1 - count);
            if (cc <= 0) return;
            items.subList(0, cc).clear();
            itemIndex -= cc;
            currentItem = itemIndex < items.size() ? items.get(itemIndex) : null;
        }
    }

    public void remove(int position) {
        // With no current item this does nothing, even when items are loaded.
        if (itemIndex == NO_INDEX) return;
        synchronized (LOCK) {
            items.remove(position);
            // Removing an item before the current one shifts the index back, so it still points at
            // the same item. If the index ends past the end, the current item becomes null.
            if (itemIndex > position) itemIndex--;
            currentItem = itemIndex < items.size() ? items.get(itemIndex) : null;
        }
    }

    public int getPosition() {
        return itemIndex;
    }

    public void setItems(ArrayList<MODEL> items) {
        reset();
        synchronized (LOCK) {
            // The index stays NO_INDEX after this, so getNext is needed to reach item 0.
            this.items.addAll(items);
        }
    }

    public void setCurrent(int position) {
        synchronized (LOCK) {
            itemIndex = position;
            // NO_INDEX clears the current item. Any other position must lie inside the list.
            currentItem = itemIndex != NO_INDEX ? items.get(itemIndex) : null;
        }
    }

    public void addToEnd(ArrayList<MODEL> items) {
        if (items == null || items.size() == 0) return;
        synchronized (LOCK) {
            this.items.addAll(items);
            // Position 0 becomes current only when the list was empty before this call and had no
            // current item.
            if (currentItem == null && this.items.size() == items.size()) itemIndex = 0;
            currentItem = itemIndex != NO_INDEX ? this.items.get(itemIndex) : null;
        }
    }

    public void addToStart(ArrayList<MODEL> items) {
        if (items == null || items.size() == 0) return;
        synchronized (LOCK) {
            this.items.addAll(0, items);
            // For a first load the current index becomes 0. With items present but no current one,
            // it becomes the last new item, the one just before the old head. Otherwise the index
            // moves forward by the number added, for example from 0 to 5 after adding five, so the
            // same item stays current.
            if (currentItem == null) {
                if (this.items.size() == items.size()) {
                    itemIndex = 0; //for initial loading
                } else if (itemIndex == NO_INDEX) {
                    itemIndex = items.size() - 1; // for previous item
                } 
            } else {
                itemIndex += items.size(); // for previous pages loading
            }
            currentItem = this.items.get(itemIndex);
        }
    }

    public void reset() {
        synchronized (LOCK) {
            items.clear();
            itemIndex = NO_INDEX;
            currentItem = null;
        }
    }

    @Nullable
    public MODEL getCurrent() {
        return currentItem;
    }

    @Nullable
    public MODEL getNext() {
        // For example, with preserveCount 3 and index 2, the index moves to 3. Since 4 > 3 the
        // head is removed and the index returns to 2, so at most two items stay before the current
        // one.
        synchronized (LOCK) {
            if (items.size() > itemIndex) {
                itemIndex++;
                // Past the last item the index is left equal to the size and null is returned,
                // while currentItem keeps the last item.
                if (items.size() > itemIndex) {
                    if (itemIndex + 1 > preserveCount) {
                        items.remove(0);
                        itemIndex--;
                    }
                    currentItem = items.get(itemIndex);
                    return currentItem;
                }
            }
        }
        return null;
    }

    @Nullable
    public MODEL peek(int relative) {
        synchronized (LOCK) {
            // Returns null for any offset outside the list. Offset 0 gives the current item, -1
            // the one before.
            if (itemIndex + relative < 0 || items.size() <= itemIndex + relative) return null;
            return items.get(itemIndex + relative);
        }
    }

    public int getNextCount() {
        // Before any item is current, every item counts as next.
        if (itemIndex == NO_INDEX) return items.size();
        return Math.max(0, items.size() - (itemIndex + 1));
    }

    @Nullable
    public MODEL getPrevious() {
        synchronized (LOCK) {
            // Moving back from index 0 sets the index to NO_INDEX and returns null, while
            // currentItem stays the same.
            if (items.size() > 0 && itemIndex != NO_INDEX) {
                itemIndex--;
                if (itemIndex != NO_INDEX) {
                    // Drops the last item once more than preserveCount items lie from the current
                    // one to the end.
                    if (items.size() - itemIndex > preserveCount) {
                        items.remove(items.size() - 1);
                    }
                    currentItem = items.get(itemIndex);
                    return currentItem;
                }
            }
        }
        return null;
    }

    public int getPreviousCount() {
        if (itemIndex == NO_INDEX) return 0;
        // Equals the current index, so it counts the items before the current one.
        return itemIndex;
    }
}

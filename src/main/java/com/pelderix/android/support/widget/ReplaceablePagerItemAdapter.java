/*
 * Adds in-place replacement to the item pager adapter. A new wrapper is stored at the position, so
 * the old key reports POSITION_NONE and the pager rebuilds that page for the new item.
 */
package com.pelderix.android.support.widget;

/**
 * A pager item adapter whose items can be replaced in place.
 * 
 * @param <ITEM>
 */
public abstract class ReplaceablePagerItemAdapter<ITEM> extends BasePagerItemAdapter<ITEM> {
	public void replaceItem(ITEM oldItem, ITEM newItem) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
        	PagerItem<ITEM> obj = items.get(i);
            if (oldItem == obj.item) {
                replaceItem(i, newItem);
                return;
            }
        }
        // Reached only when no item matches by identity, so an equal but distinct object does not
        // count.
        throw new IndexOutOfBoundsException("Item not found: " + oldItem);
    }
	
	public void replaceItem(int position, ITEM item) {
        items.set(position, new PagerItem<ITEM>(item));
        notifyDataSetChanged();
    }
	
}

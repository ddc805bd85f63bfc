/*
 * Adapts a list of items to a ViewPager by wrapping each item in a PagerItem that also holds its
 * page view while that page exists. The wrapper is the key object handed to the pager.
 * instantiateItem gets the page from the subclass's createItemView and adds it to the container,
 * destroyItem removes it, and getItemPosition maps a key back to its index or POSITION_NONE. The
 * mutators edit the list, detach page views of removed entries and call notifyDataSetChanged so
 * the pager rechecks its keys. Items are matched by identity (==), never by equals.
 */
package com.pelderix.android.support.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A PagerAdapter that keeps a list of items and creates a page view for each
 * of them on demand.
 * 
 * @param <ITEM>
 */
public abstract class BasePagerItemAdapter<ITEM> extends PagerAdapter {
	/**
	 * The pager tracks the wrapper's identity, so a fresh wrapper for the same item counts as a
	 * different page, and view stays null while no page exists.
	 */
	class PagerItem<ITEM> {
		protected PagerItem(ITEM item) {
			this.item = item;
		}

		public final ITEM item;
		public View view;
	}

	/**
	 * Package-private so subclasses in this package can edit it directly, after which they must
	 * call notifyDataSetChanged themselves.
	 */
	final ArrayList<PagerItem<ITEM>> items = new ArrayList<PagerItem<ITEM>>();

	public BasePagerItemAdapter() {
		super();
	}

	/**
	 * Adds the specified item at the end of the list.
	 * 
	 * @param item
	 *            The item to add at the end of the list.
	 */
	public void addItem(ITEM item) {
		items.add(new PagerItem<ITEM>(item));
		notifyDataSetChanged();

	}
	
	public void addItem(int idx, ITEM item) {
		items.add(idx, new PagerItem<ITEM>(item));
		notifyDataSetChanged();

	}
	

	public void addAll(List<ITEM> items) {
		if(items.size() == 0) return;
		for (ITEM item : items) {
			this.items.add(new PagerItem<ITEM>(item));
		}
		notifyDataSetChanged();

	}

	public void addAll(ITEM[] items) {
		if (items == null || items.length == 0)
			return;
		for (ITEM item : items) {
			this.items.add(new PagerItem<ITEM>(item));
		}
		notifyDataSetChanged();
	}

	public void clear() {
		if (items.size() > 0) {
			items.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * A null or empty array returns at once and leaves the current items in place.
	 */
	public void clearAndAddAll(ITEM[] items) {
		if (items == null || items.length == 0)
			return;
		clearAndAddAll(Arrays.asList(items));
	}

	/**
	 * Views are gathered before the list is cleared and detached afterwards, so shown pages leave
	 * their container. One notification covers both steps, sent only if something changed.
	 */
	public void clearAndAddAll(List<ITEM> items) {
		boolean dirty = false;
		if (this.items.size() != 0) {
			ArrayList<View> viewsToRemove = new ArrayList<View>(this.items.size());
			
			for (PagerItem<ITEM> _item: this.items) {
				if(_item.view != null) {
					viewsToRemove.add(_item.view);
				}
			}

			this.items.clear();
			
			for(View view : viewsToRemove ) {
				ViewParent parent = view.getParent();
				if (parent != null && (parent instanceof ViewManager)) {
					((ViewManager) parent).removeView(view);
				}
			}

			dirty = true;
		}
		if(items.size() != 0) {
			for (ITEM item : items) {
				this.items.add(new PagerItem<ITEM>(item));
			}
			dirty = true;
		}
		if(dirty) {
			notifyDataSetChanged();

		}
	}
	

	public void remove(int position) {
		remove(items.get(position));
		notifyDataSetChanged();
	}

	/**
	 * Only the first entry holding this exact object is removed.
	 */
	public void remove(ITEM item) {
		int size = this.items.size();
		for (int i = 0; i < size; i++) {
			PagerItem<ITEM> _item = this.items.get(i);
			if (item == _item.item) {
				remove(_item);
				notifyDataSetChanged();
				break;
			}
		}
	}

	public void removeAll(ITEM[] items) {
		if (items != null && items.length > 0) {
			removeAll(Arrays.asList(items));
		}
	}

	public void removeAll(List<ITEM> items) {
		if (items != null) {
			boolean dirty = false;
			int origSize = this.items.size();
			// iterate backwards so removals do not shift the unvisited entries
			for (int i = origSize - 1; i >= 0; i--) {
				PagerItem<ITEM> _item = this.items.get(i);
				for (ITEM item : items) {
					if (item == _item.item) {
						remove(_item);
						dirty = true;
						break;
					}
				}
			}
			if (dirty) {
				notifyDataSetChanged();
			}
		}
	}

	private void remove(PagerItem<ITEM> item) {
		this.items.remove(item);
		if (item.view != null) {
			ViewParent parent = item.view.getParent();
			if (parent != null && (parent instanceof ViewManager)) {
				((ViewManager) parent).removeView(item.view);
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public ITEM getItem(int position) {
		return items.get(position).item;
	}

	/**
	 * Builds a fresh list, so changing it does not change the adapter.
	 */
	public List<ITEM> getItems() {
		List<ITEM> _items = new ArrayList<ITEM>(items.size());
		for (PagerItem<ITEM> _item : items) {
			_items.add(_item.item);
		}
		return _items;
	}

	/**
	 * Returns null while the page at this position is not instantiated.
	 */
	protected View getItemView(int position) {
		return items.get(position).view;
	}

	/**
	 * Returns POSITION_NONE for objects that are no longer held by the adapter.
	 */
	public int getItemPosition(Object object) {
		// Kept entries report their new index, so after removing position 0 the former position 2
		// answers 1, and removed entries answer POSITION_NONE so their page is destroyed.
		int size = items.size();
		for (int i = 0; i < size; i++) {
			PagerItem<ITEM> obj = items.get(i);
			if (object == obj) {
				return i;
			}
		}
		return POSITION_NONE;
	}

	protected abstract View createItemView(ViewGroup container, int position);

	final public boolean isViewFromObject(View view, Object object) {
		return (object != null) && view.equals(((PagerItem<ITEM>) object).view);
	}

	final public void destroyItem(ViewGroup container, int position,
			Object object) {
		PagerItem<ITEM> obj = (PagerItem<ITEM>) object;
		container.removeView(obj.view);
		obj.view = null;
	}

	@Override
	final public PagerItem<ITEM> instantiateItem(ViewGroup container, int position) {
		PagerItem<ITEM> obj = items.get(position);
		// The view from createItemView must have no parent, since it is added to the container
		// next.
		obj.view = createItemView(container, position);
		container.addView(obj.view);
		return obj;
	}

}

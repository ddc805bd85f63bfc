/*
 * Callback for a tap on a row, given its adapter, item and position.
 */
package com.drarafen.android.adapter;

import android.support.v7.widget.RecyclerView;

public interface ItemClickListener<ITEM>
{
	void onItemClick(RecyclerView.Adapter adapter, ITEM item, int position);
}

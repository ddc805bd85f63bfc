/*
 * Callback for a row's remove action, given its adapter, item and position.
 */
package com.drarafen.android.adapter;

import android.support.v7.widget.RecyclerView;

public interface ItemRemoveListener<ITEM>
{
	void onItemRemoveClick(RecyclerView.Adapter adapter, ITEM item, int position);
}

/*
 * Adds a share-tap callback to the item-click and remove callbacks that chat rows report.
 */
package com.drarafen.android.adapter;

import android.support.v7.widget.RecyclerView;

import com.drarafen.android.model.Record;

public interface UserChatItemListener extends ItemClickListener<Record>, ItemRemoveListener<Record> {
    void onItemShareClick(RecyclerView.Adapter adapter, Record item, int position);
}

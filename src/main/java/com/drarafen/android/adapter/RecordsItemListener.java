/*
 * Row callbacks for records: tap and remove, plus hashtag, external link, owner and share actions,
 * each given the adapter, record and position.
 */
package com.drarafen.android.adapter;

import android.support.v7.widget.RecyclerView;

import com.drarafen.android.model.Record;

public interface RecordsItemListener extends ItemClickListener<Record>, ItemRemoveListener<Record>
{
	void onItemAddHashtagClick(RecyclerView.Adapter adapter, Record record, int position);

	void onItemExtLinkClick(RecyclerView.Adapter adapter, Record record, int position);

	void onItemOwnerClick(RecyclerView.Adapter adapter, Record record, int position);

	void onItemShareClick(RecyclerView.Adapter adapter, Record record, int position);
}

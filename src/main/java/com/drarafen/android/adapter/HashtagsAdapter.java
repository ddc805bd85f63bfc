/*
 * Supplies hashtag suggestions for an autocomplete list: the filter sends the typed text, with '#'
 * characters removed and outer spaces trimmed, to the hashtag search API and replaces the
 * adapter's contents with the results. Both the rows and the completed text show each tag with a
 * leading '#'.
 */
package com.drarafen.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pelderix.android.util.Logger;
import com.pelderix.android.widget.BaseItemAdapter;
import com.drarafen.android.model.Hashtag;
import com.drarafen.android.model.HashtagsPager;
import com.drarafen.android.service.APIService;

import retrofit2.Response;

public class HashtagsAdapter extends BaseItemAdapter<Hashtag> implements Filterable
{
	private final LayoutInflater inflater;


	public HashtagsAdapter(final LayoutInflater inflater) {
		this.inflater = inflater;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row view when one is given and inflates the platform's one-line layout
		// only otherwise.
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView textView = convertView.findViewById(android.R.id.text1);
		textView.setText("#" + getItem(position).getTag());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter()
		{
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults result = new FilterResults();
				if (constraint != null && constraint.length() > 0) {
					String query = constraint.toString().replace("#", "").trim();
					if (query.length() > 0) {
						try {
							// This is a blocking call, and Filter runs performFiltering on a
							// worker thread, so the UI thread does not wait on it.
							Response<HashtagsPager> r = APIService.getInstance().searchHashtags(query).execute();
							// An unsuccessful response or any exception leaves values null and
							// count 0, so publishResults just empties the list.
							if (r.isSuccessful()) {
								Hashtag[] hashtags = r.body().getItems();
								result.values = hashtags;
								result.count = hashtags.length;
							}
						} catch (Exception e) {
							Logger.error("SearchHashtags", "Failed to search by query: " + query, e);
						}
					}
				}
				return result;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				clear();
				if (results.values != null) {
					addAll((Hashtag[]) results.values);
				}
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				return ((resultValue != null) ? "#" + ((Hashtag) resultValue).getTag() : "");
			}
		};
	}

}

/*
 * Searches records by a text query with time-bounded paging, returning a RecordsPager.
 * createArguments adds the query to the base paging Bundle, and createRequest converts the bounds
 * and the order flag into API parameters.
 */
package com.drarafen.android.loader;

import android.content.Context;
import android.os.Bundle;

import com.drarafen.android.model.RecordsPager;
import com.drarafen.android.service.APIService;

import retrofit2.Call;

public class SearchRecordsLoader extends BaseRecordsLoader {

    public static final int ID = 710;

    public static Bundle createArguments(String query, Long before, Long after, int limit, boolean order) {
        // The base Bundle holds before, after, limit and order; the query is added on top.
        Bundle args = BaseRecordsLoader.createArguments(before, after, limit, order);
        args.putString("query", query);
        return args;
    }

    public SearchRecordsLoader(Context context, Bundle args) {
        super(context, args);
    }

    public String getQuery() {
        return getArguments().getString("query");
    }

    @Override
    protected Call<RecordsPager> createRequest(Bundle args) throws Exception {
        // The bounds are divided by 1000 with truncation (5,999 becomes 5) and sent as null when
        // absent. order true maps to "desc", false to "asc".
        return APIService.getInstance().searchRecords(
                args.getString("query"),
                args.containsKey("before") ? args.getLong("before") / 1000 : null,
                args.containsKey("after") ? args.getLong("after") / 1000 : null,
                args.getInt("limit"),
                args.getBoolean("order") ? "desc" : "asc"
        );
    }

}

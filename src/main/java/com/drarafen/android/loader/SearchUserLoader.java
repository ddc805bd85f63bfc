/*
 * Searches users by a query string, one page at a time, returning a UsersPager. createArguments
 * stores the query, the page and the size (as "limit"), and getQuery and getPage let callers read
 * back what this loader was started with.
 */
package com.drarafen.android.loader;

import android.content.Context;
import android.os.Bundle;

import com.drarafen.android.model.UsersPager;
import com.drarafen.android.service.APIService;

import retrofit2.Call;

public class SearchUserLoader extends BaseLoader<UsersPager> {

    public static final int ID = 700;

    public static Bundle createArguments(String query, int page, int size) {
        Bundle args = new Bundle();
        args.putString("query", query);
        args.putInt("page", page);
        // The size is stored as "limit", which createRequest passes on as the page size.
        args.putInt("limit", size);
        return args;
    }

    public SearchUserLoader(Context context, Bundle args) {
        super(context, args);
    }

    public String getQuery() {
        return getArguments().getString("query");
    }

    /**
     * Returns 0 if the arguments have no "page" key.
     */
    public int getPage() {
        return getArguments().getInt("page");
    }

    @Override
    protected Call<UsersPager> createRequest(Bundle args) throws Exception {
        // No sort order is sent here, unlike the fan and follower feeds.
        return APIService.getInstance().searchUsers(args.getString("query"), args.getInt("page"), args.getInt("limit"));
    }

}

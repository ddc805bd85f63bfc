/*
 * Fetches one page of a user's followers as a UsersPager. The page and the size go into the
 * Bundle, with the size under "limit", and the request always sorts with "desc".
 */
package com.drarafen.android.loader;

import android.content.Context;
import android.os.Bundle;

import com.drarafen.android.model.UsersPager;
import com.drarafen.android.service.APIService;

import retrofit2.Call;

public class MyChannelFollowersFeedLoader extends BaseLoader<UsersPager> {

    public static final int ID = 520;

    public static Bundle createArguments(long userId, int page, int size) {
        Bundle args = new Bundle();
        args.putLong("userId", userId);
        args.putInt("page", page);
        // The size is saved as "limit" so that createRequest can read it back under that name.
        args.putInt("limit", size);
        return args;
    }

    public MyChannelFollowersFeedLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected Call<UsersPager> createRequest(Bundle args) throws Exception {
        // The order string is hard-coded to "desc" and is not taken from the arguments.
        return APIService.getInstance().getFollowers(
                args.getLong("userId"),
                args.getInt("page"),
                args.getInt("limit"),
                "desc"
        );
    }

}

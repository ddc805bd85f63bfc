/*
 * Loads one page of hashtags through the Loader framework. Page and limit go from the Bundle
 * straight into the API call, and BaseLoader returns the HashtagsPager body unchanged.
 */
package com.drarafen.android.loader;

import android.content.Context;
import android.os.Bundle;

import com.drarafen.android.model.HashtagsPager;
import com.drarafen.android.service.APIService;

import retrofit2.Call;

public class HashtagsLoader extends BaseLoader<HashtagsPager> {
    public final static int ID = 1000;

    /**
     * Values are stored as given with no range check; whatever the server does with a zero or
     * negative page or limit applies.
     */
    public static Bundle createArguments(int page, int limit) {
        Bundle bundle = new Bundle();
        bundle.putInt("page", page);
        bundle.putInt("limit", limit);
        return bundle;
    }

    public HashtagsLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected Call<HashtagsPager> createRequest(Bundle arguments) throws Exception {
        return APIService.getInstance().getHashtags(
                arguments.getInt("page"),
                arguments.getInt("limit")
        );
    }

}

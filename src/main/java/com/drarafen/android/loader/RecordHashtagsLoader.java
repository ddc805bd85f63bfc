/*
 * Fetches the hashtags of one record as a HashtagsPager, using the record id stored by
 * createArguments.
 */
package com.drarafen.android.loader;

import android.content.Context;
import android.os.Bundle;

import com.drarafen.android.model.HashtagsPager;
import com.drarafen.android.service.APIService;

import retrofit2.Call;

public class RecordHashtagsLoader extends BaseLoader<HashtagsPager> {

    public static final int ID = 1010;

    public static Bundle createArguments(long id) {
        Bundle args = new Bundle();
        args.putLong("recordId", id);
        return args;
    }

    public RecordHashtagsLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected Call<HashtagsPager> createRequest(Bundle args) throws Exception {
        // A missing "recordId" key reads as 0 and is still sent.
        return APIService.getInstance().getMicHashtags(args.getLong("recordId"));
    }

}

/*
 * Replaces a record's hashtags on the server and records an analytics event when the call
 * succeeds. createArguments stores the id and the string array, and createRequest wraps the array
 * in a HashtagsBody.
 */
package com.drarafen.android.loader;

import android.content.Context;
import android.os.Bundle;

import com.drarafen.android.App;
import com.drarafen.android.service.APIService;
import com.drarafen.android.service.model.HashtagsBody;

import retrofit2.Call;
import retrofit2.Response;

public class RecordHashtagsUpdateLoader extends BaseLoader<Void> {

    public static final int ID = 1020;

    public static Bundle createArguments(long id, String[] hashtags) {
        Bundle args = new Bundle();
        args.putLong("recordId", id);
        // The array goes into the Bundle as given, with no filtering or deduplication here.
        args.putStringArray("hashtags", hashtags);
        return args;
    }

    public RecordHashtagsUpdateLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected Call<Void> createRequest(Bundle args) throws Exception {
        return APIService.getInstance().updateMicHashtags(
                args.getLong("recordId"),
                new HashtagsBody(args.getStringArray("hashtags"))
        );
    }

    @Override
    protected Void onSuccessRequest(Response<Void> response) {
        // The "Hashtags"/"Updated" event is tracked only on success, before the base class builds
        // its result.
        App.trackAnalyticsEvent("Hashtags", "Updated");
        return super.onSuccessRequest(response);
    }

}

/*
 * Loads a page of records either for one given user or through the general user-records endpoint,
 * returning a RecordsPager. createArguments builds the base paging Bundle with order true and adds
 * userId only when it is non-null. The presence of that key then decides which endpoint
 * createRequest calls.
 */
package com.drarafen.android.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.drarafen.android.model.RecordsPager;
import com.drarafen.android.service.APIService;

import retrofit2.Call;

public class MyChannelRecordsFeedLoader extends BaseRecordsLoader {

    public static final int ID = 500;

    public static Bundle createArguments(@Nullable Long userId, String includeRecordToken, Long before, Long after, int limit) {
        // The base arguments are always created with order true, so this loader requests "desc"
        // unless the Bundle is changed later.
        Bundle args = createArguments(before, after, limit, true);
        // A null userId leaves the key out entirely, which sends createRequest down the
        // getUserMics branch.
        if (userId != null) {
            args.putLong("userId", userId);
        }
        args.putString("includeRecordToken", includeRecordToken);

        return args;
    }

    public MyChannelRecordsFeedLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected Call<RecordsPager> createRequest(Bundle args) throws Exception {
        // Key presence is tested rather than a value, because getLong would return 0 for a missing
        // key.
        boolean onlyMe = args.containsKey("userId");
        if (onlyMe) {
            // before and after are divided by 1000 with integer truncation, so 1,234,567 becomes
            // 1234. A missing key sends null.
            return APIService.getInstance().getUserMicsFeed(
                    args.getLong("userId"),
                    args.getString("includeRecordToken"),
                    args.containsKey("before") ? args.getLong("before") / 1000 : null,
                    args.containsKey("after") ? args.getLong("after") / 1000 : null,
                    args.getInt("limit"),
                    args.getBoolean("order") ? "desc" : "asc"
            );
        } else {
            // Same bounds, limit and order as the other branch, but without a user id.
            return APIService.getInstance().getUserMics(
                    args.getString("includeRecordToken"),
                    args.containsKey("before") ? args.getLong("before") / 1000 : null,
                    args.containsKey("after") ? args.getLong("after") / 1000 : null,
                    args.getInt("limit"),
                    args.getBoolean("order") ? "desc" : "asc"
            );
        }
    }

}

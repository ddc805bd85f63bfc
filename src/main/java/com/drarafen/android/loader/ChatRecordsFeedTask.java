/*
 * Fetches a page of a user's chat records feed in the background. createArguments adds a user id
 * and a load id to the shared paging arguments. createRequest scales the bounds and turns the
 * order flag into a string for the API. The load id is not sent; getLoadId only returns it to
 * whoever holds the task.
 */
package com.drarafen.android.loader;

import android.os.Bundle;

import com.drarafen.android.model.RecordsPager;
import com.drarafen.android.service.APIService;

import retrofit2.Call;

public class ChatRecordsFeedTask extends BaseRecordsTask {
    public final static int ID = 401;

    public static Bundle createArguments(long userId, long loadId, Long before, Long after, int limit, boolean order) {
        // Built with BaseRecordsLoader's helper, whose keys match the KEY_ constants read back in
        // createRequest.
        Bundle bundle = BaseRecordsLoader.createArguments(before, after, limit, order);
        bundle.putLong("userId", userId);
        bundle.putLong("loadId", loadId);
        return bundle;
    }

    public ChatRecordsFeedTask(TaskResultListener listener, Bundle arguments) {
        super(listener, arguments);
    }

    public long getUserId() {
        return getArguments().getLong("userId");
    }

    public long getLoadId() {
        return getArguments().getLong("loadId");
    }

    @Override
    public int getId() {
        return ID;
    }

    @Override
    protected Call<RecordsPager> createRequest(Bundle arguments) throws Exception {
        long userId = arguments.getLong("userId");
        // Bounds are divided by 1000 with integer division before sending, so 1712345678901
        // becomes 1712345678 and 1500 becomes 1.
        Long before = arguments.containsKey(KEY_BEFORE) ? (arguments.getLong(KEY_BEFORE) / 1000) : null;
        Long after = arguments.containsKey(KEY_AFTER) ? (arguments.getLong(KEY_AFTER) / 1000) : null;
        int limit = arguments.getInt(KEY_LIMIT);
        // Maps the stored flag: true sends "desc", false sends "asc".
        String order = arguments.getBoolean(KEY_ORDER_DESC) ? "desc" : "asc";
        return APIService.getInstance().getChatMicsFeed(userId, before, after, limit, order);
    }
}

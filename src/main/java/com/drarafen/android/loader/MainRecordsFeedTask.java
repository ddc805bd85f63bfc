/*
 * Fetches a page of the main records feed, choosing the API endpoint from a FeedFilterType.
 * createArguments adds a load id and the filter to the shared paging arguments. createRequest
 * scales the bounds, turns the order flag into "desc" or "asc", and picks the endpoint matching
 * the filter. The load id is never sent; getLoadId only returns it to whoever holds the task.
 */
package com.drarafen.android.loader;

import android.os.Bundle;

import com.drarafen.android.model.FeedFilterType;
import com.drarafen.android.model.RecordsPager;
import com.drarafen.android.service.APIService;

import retrofit2.Call;

public class MainRecordsFeedTask extends BaseRecordsTask {
    public final static int ID = 400;

    /**
     * The filter is stored as a Serializable, and null is allowed, in which case the general feed
     * is requested.
     */
    public static Bundle createArguments(long loadId, FeedFilterType filterType, Long before, Long after, int limit, boolean order) {
        Bundle bundle = BaseRecordsLoader.createArguments(before, after, limit, order);
        bundle.putLong("loadId", loadId);
        bundle.putSerializable("filterType", filterType);
        return bundle;
    }

    public long getLoadId() {
        return getArguments().getLong("loadId");
    }

    public MainRecordsFeedTask(TaskResultListener listener, Bundle arguments) {
        super(listener, arguments);
    }

    @Override
    public int getId() {
        return ID;
    }

    @Override
    protected Call<RecordsPager> createRequest(Bundle arguments) throws Exception {
        // getSerializable returns null when the key is missing, which falls through to the general
        // feed below.
        FeedFilterType filterType = (FeedFilterType) arguments.getSerializable("filterType");

        // Integer division by 1000 before sending; a bound of 1500 becomes 1 and 999 becomes 0.
        Long before = arguments.containsKey(KEY_BEFORE) ? (arguments.getLong(KEY_BEFORE) / 1000) : null;
        Long after = arguments.containsKey(KEY_AFTER) ? (arguments.getLong(KEY_AFTER) / 1000) : null;
        int limit = arguments.getInt(KEY_LIMIT);
        String order = arguments.getBoolean(KEY_ORDER_DESC) ? "desc" : "asc";

        // No filter means the unfiltered feed, called with the same paging values.
        if(filterType == null)
            return APIService.getInstance().getMicsFeed(before, after, limit, order);

        switch (filterType) {
            case RECENT:
                return APIService.getInstance().getRecentMicsFeed(before, after, limit, order);
            case POPULAR:
                return APIService.getInstance().getPopularMicsFeed(before, after, limit, order);
            case FANS:
                return APIService.getInstance().getFansMicsFeed(before, after, limit, order);
            case FOLLOWED:
                return APIService.getInstance().getMostFollowedMicsFeed(before, after, limit, order);
            case PLAYED:
                return APIService.getInstance().getMostPlayedMicsFeed(before, after, limit, order);
            case RANDOM:
                return APIService.getInstance().getRandomMicsFeed(before, after, limit, order);
            case LOCATION:
                return APIService.getInstance().getNearMicsFeed(before, after, limit, order);
            case AUDIO:
                return APIService.getInstance().getAudioMicsFeed(before, after, limit, order);
            case TUTORIAL:
                // This endpoint takes no paging values, so before, after, limit and order are
                // ignored for this filter.
                return APIService.getInstance().getTutorialMicsFeed();
            default:
                // Any constant not listed ends here; the exception is caught by
                // BaseTask.doInBackground and reaches the listener as an error result.
                throw new IllegalArgumentException("Unsupported filter type: " + filterType);
        }
    }
}

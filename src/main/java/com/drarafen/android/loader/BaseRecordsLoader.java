/*
 * Base for loaders that fetch one page of records bounded by optional before and after values.
 * createArguments writes the paging parameters into a Bundle. On success, onSuccessRequest
 * attaches a RecordsPage built from those same arguments to the returned pager, so the result
 * carries the window that was requested. getBefore and getAfter read the bounds back from the
 * arguments.
 */
package com.drarafen.android.loader;

import android.content.Context;
import android.os.Bundle;

import com.drarafen.android.model.RecordsPage;
import com.drarafen.android.model.RecordsPager;

import retrofit2.Response;

public abstract class BaseRecordsLoader extends BaseLoader<RecordsPager> {

    protected static final String KEY_BEFORE = "before";
    protected static final String KEY_AFTER = "after";
    protected static final String KEY_LIMIT = "limit";
    /**
     * Despite its name the key is "order"; true is read by the shown tasks as descending.
     */
    protected static final String KEY_ORDER_DESC = "order";

    /**
     * A null bound is left out of the Bundle rather than stored as a sentinel. For example,
     * before=null and after=1500 yields a Bundle with "after" but no "before" key, so zero stays a
     * valid bound.
     */
    protected static Bundle createArguments(Long before, Long after, int limit, boolean order) {
        Bundle bundle = new Bundle();
        if (before != null)
            bundle.putLong(KEY_BEFORE, before);
        if (after != null)
            bundle.putLong(KEY_AFTER, after);
        bundle.putInt(KEY_LIMIT, limit);
        bundle.putBoolean(KEY_ORDER_DESC, order);
        return bundle;
    }

    public BaseRecordsLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    /**
     * containsKey is checked because getLong returns 0 for a missing key, which would hide the
     * absent case.
     */
    public Long getBefore() {
        return getArguments().containsKey(KEY_BEFORE) ? getArguments().getLong(KEY_BEFORE) : null;
    }

    public Long getAfter() {
        return getArguments().containsKey(KEY_AFTER) ? getArguments().getLong(KEY_AFTER) : null;
    }

    @Override
    protected RecordsPager onSuccessRequest(Response<RecordsPager> response) {
        RecordsPager pager = super.onSuccessRequest(response);
        Bundle bundle = getArguments();
        // The page echoes the requested arguments, not values taken from the response.
        pager.setPage(new RecordsPage(
                        bundle.containsKey(KEY_BEFORE) ? bundle.getLong(KEY_BEFORE) : null,
                        bundle.containsKey(KEY_AFTER) ? bundle.getLong(KEY_AFTER) : null,
                        bundle.getInt(KEY_LIMIT),
                        bundle.getBoolean(KEY_ORDER_DESC)
                )
        );
        return pager;
    }


}

/*
 * Task counterpart of BaseRecordsLoader for paged record requests run on an AsyncTask.
 * createArguments stores the optional before and after bounds, the limit and the order flag.
 * onSuccessRequest tags the returned pager with a RecordsPage rebuilt from those arguments, so the
 * listener knows which window a result answers.
 */
package com.drarafen.android.loader;

import android.os.Bundle;

import com.drarafen.android.model.RecordsPage;
import com.drarafen.android.model.RecordsPager;

import retrofit2.Response;

public abstract class BaseRecordsTask extends BaseTask<RecordsPager> {

    protected static final String KEY_BEFORE = "before";
    protected static final String KEY_AFTER = "after";
    protected static final String KEY_LIMIT = "limit";
    protected static final String KEY_ORDER_DESC = "order";

    /**
     * Shown subclasses call BaseRecordsLoader.createArguments instead of this one. The key
     * constants in both classes must therefore stay identical.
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

    public BaseRecordsTask(TaskResultListener listener, Bundle arguments) {
        super(listener, arguments);
    }

    @Override
    protected RecordsPager onSuccessRequest(Response<RecordsPager> response) {
        RecordsPager pager = super.onSuccessRequest(response);
        Bundle bundle = getArguments();
        // A bound is restored as null when its key is absent, matching how createArguments omitted
        // it.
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

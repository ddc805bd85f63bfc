/*
 * Redrops a record on the server. Before the request, the record's local redrop status is
 * optimistically set to true, after saving a copy of the earlier status. If the request fails, a
 * restore is posted to the App handler. On success, a logged-in user's redrop count rises by one
 * and listeners are notified.
 */
package com.drarafen.android.loader;

import android.content.Context;
import android.os.Bundle;

import com.drarafen.android.App;
import com.drarafen.android.Session;
import com.drarafen.android.data.RecordRedropStatus;
import com.drarafen.android.exception.APIException;
import com.drarafen.android.service.APIService;
import com.drarafen.android.service.StorageService;

import retrofit2.Call;
import retrofit2.Response;

public class RecordRedropLoader extends BaseLoader<Void> {

    public static final int ID = 1100;

    public static Bundle createArguments(long id) {
        Bundle args = new Bundle();
        args.putLong("recordId", id);
        return args;
    }

    public RecordRedropLoader(Context context, Bundle args) {
        super(context, args);
    }

    /**
     * A copy of the status stored before onForceLoad overwrote it; null means nothing was stored
     * for this record.
     */
    private RecordRedropStatus prevState;

    @Override
    protected void onForceLoad() {
        long recordId = getArguments().getLong("recordId");
        // The snapshot must be taken before the createOrUpdate below, or the rollback would
        // restore the optimistic value.
        prevState = StorageService.getStatusById(RecordRedropStatus.class, recordId);
        if (prevState != null) {
            prevState = prevState.clone();
        }
        StorageService.createOrUpdate(new RecordRedropStatus(recordId, true));
        super.onForceLoad();
    }

    @Override
    protected Call<Void> createRequest(Bundle args) throws Exception {
        return APIService.getInstance().redropMic(args.getLong("recordId"));
    }

    @Override
    protected APIException onFailedRequest(Response<Void> response) {
        final long recordId = getArguments().getLong("recordId");
        // The rollback runs on the App handler. It either restores the saved copy or deletes the
        // row that the optimistic write created.
        App.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (prevState != null) {
                    StorageService.createOrUpdate(prevState);
                } else {
                    StorageService.deleteById(RecordRedropStatus.class, recordId);
                }
            }
        });
        return super.onFailedRequest(response);
    }

    @Override
    protected Void onSuccessRequest(Response<Void> response) {
        // onUserRecordsChanged is called only when logged in, unlike the delete loader, which
        // calls it unconditionally.
        if (Session.isLogged()) {
            Session.onUserRecordsChanged();
            Session.getUser().getStats().addRedropsCount(1);
            Session.notifyUserUpdated();
        }
        return super.onSuccessRequest(response);
    }

}

/*
 * Deletes a record on the server. If the record carries redrop info, the local redrop status of
 * the referenced record is first set to false. onForceLoad saves a copy of the previous status
 * before that write. On failure, onFailedRequest posts a restore of that copy, or deletes the
 * status if none existed. On success, the logged-in user's redrop count drops by one and record
 * listeners are notified.
 */
package com.drarafen.android.loader;

import android.content.Context;
import android.os.Bundle;

import com.drarafen.android.App;
import com.drarafen.android.Session;
import com.drarafen.android.data.RecordRedropStatus;
import com.drarafen.android.exception.APIException;
import com.drarafen.android.model.Record;
import com.drarafen.android.service.APIService;
import com.drarafen.android.service.StorageService;

import retrofit2.Call;
import retrofit2.Response;

public class RecordDeleteLoader extends BaseLoader<Void> {

    public static final int ID = 510;

    public static Bundle createArguments(Record record, int position) {
        // 0 marks "no redrop", which turns off every piece of redrop bookkeeping below.
        long reDropRecordId = 0;
        if (record.getRedropInfo() != null) {
            reDropRecordId = record.getRedropInfo().getRecordId();
        }
        return createArguments(record.getId(), reDropRecordId, position);
    }

    public static Bundle createArguments(long micId, long redropMicId, int position) {
        Bundle args = new Bundle();
        args.putLong("recordId", micId);
        args.putLong("redropRecordId", redropMicId);
        args.putInt("position", position);
        return args;
    }

    public long getRecordId(){
        return getArguments().getLong("recordId");
    }

    public static int getRecordPosition(Bundle result) {
        return result.getInt("position");
    }

    /**
     * A copy of the stored redrop status taken before the optimistic write; null means no status
     * was stored.
     */
    private RecordRedropStatus prevState;

    public RecordDeleteLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected void onForceLoad() {
        // Runs before the request starts, so the local status already shows the change while the
        // delete is in flight.
        long redropRecordId = getArguments().getLong("redropRecordId", 0);
        if (redropRecordId != 0) {
            prevState = StorageService.getStatusById(RecordRedropStatus.class, redropRecordId);
            // The clone keeps the snapshot apart from the object that is stored.
            if (prevState != null) {
                prevState = prevState.clone();
            }
            StorageService.createOrUpdate(new RecordRedropStatus(redropRecordId, false));
        }
        super.onForceLoad();
    }

    @Override
    protected Call<Void> createRequest(Bundle args) throws Exception {
        return APIService.getInstance().deleteMic(args.getLong("recordId"));
    }

    @Override
    protected APIException onFailedRequest(final Response<Void> response) {
        final long redropRecordId = getArguments().getLong("redropRecordId", 0);
        if (redropRecordId != 0) {
            // The rollback is posted to the App handler instead of running here; it writes back
            // the saved copy, or deletes the row if there was none.
            App.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (prevState != null) {
                        StorageService.createOrUpdate(prevState);
                    } else {
                        StorageService.deleteById(RecordRedropStatus.class, redropRecordId);
                    }
                }
            });
        }
        return super.onFailedRequest(response);
    }

    @Override
    protected Void onSuccessRequest(Response<Void> response) {
        // Only a deleted redrop lowers the count, by exactly 1, and only for a logged-in session.
        if (getArguments().getLong("redropRecordId", 0) != 0 && Session.isLogged()) {
            Session.getUser().getStats().addRedropsCount(-1);
            Session.notifyUserUpdated();
        }
        // Runs for every successful delete, redrop or not.
        Session.onUserRecordsChanged();
        return super.onSuccessRequest(response);
    }

}

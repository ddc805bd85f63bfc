/*
 * Reports how many seconds of a record were listened to. The record id and a MicListenBody holding
 * the seconds go to the API. The Void body is returned as is, so the listener only learns whether
 * the call succeeded.
 */
package com.drarafen.android.loader;

import android.os.Bundle;

import com.drarafen.android.service.APIService;
import com.drarafen.android.service.model.MicListenBody;

import retrofit2.Call;

public class MainListenRecordTask extends BaseTask<Void> {
    public final static int ID = 425;

    /**
     * Seconds are stored as an int alongside the record id and read back unchanged in
     * createRequest.
     */
    public static Bundle createArguments(long recordId, int seconds) {
        Bundle bundle = new Bundle();
        bundle.putLong("recordId", recordId);
        bundle.putInt("seconds", seconds);
        return bundle;
    }

    public MainListenRecordTask(TaskResultListener listener, Bundle arguments) {
        super(listener, arguments);
    }

    @Override
    public int getId() {
        return ID;
    }

    @Override
    protected Call<Void> createRequest(Bundle arguments) throws Exception {
        return APIService.getInstance().updateMicListen(
                arguments.getLong("recordId"),
                new MicListenBody(arguments.getInt("seconds"))
        );
    }

}

/*
 * Reports a record as broken by sending its id. The response has no body, so the listener only
 * learns whether the call succeeded or failed.
 */
package com.drarafen.android.loader;

import android.os.Bundle;

import com.drarafen.android.service.APIService;

import retrofit2.Call;

public class MainReportBrokenRecordTask extends BaseTask<Void> {
    public final static int ID = 440;

    /**
     * The record id is the only argument and is read back under the same "recordId" key in
     * createRequest.
     */
    public static Bundle createArguments(long recordId) {
        Bundle bundle = new Bundle();
        bundle.putLong("recordId", recordId);
        return bundle;
    }

    public MainReportBrokenRecordTask(TaskResultListener listener, Bundle arguments) {
        super(listener, arguments);
    }

    @Override
    public int getId() {
        return ID;
    }

    @Override
    protected Call<Void> createRequest(Bundle arguments) throws Exception {
        return APIService.getInstance().reportBrokenMic(arguments.getLong("recordId"));
    }
}

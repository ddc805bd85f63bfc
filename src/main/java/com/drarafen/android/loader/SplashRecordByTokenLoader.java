/*
 * Loads one Record from its record token. createArguments stores the token under "recordToken",
 * and createRequest passes it straight to the API's getMic call.
 */
package com.drarafen.android.loader;

import android.content.Context;
import android.os.Bundle;

import com.drarafen.android.model.Record;
import com.drarafen.android.service.APIService;

import retrofit2.Call;

public class SplashRecordByTokenLoader extends BaseLoader<Record> {
    public static final int ID = 900;

    public static Bundle createArguments(String recordToken) {
        Bundle args = new Bundle();
        args.putString("recordToken", recordToken);
        return args;
    }

    public SplashRecordByTokenLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected Call<Record> createRequest(Bundle arguments) throws Exception {
        // No request body here; the token is the only argument given to the call.
        return APIService.getInstance().getMic(arguments.getString("recordToken"));
    }
}

/*
 * Reports a record for abuse and returns the server's NoticeInfo. Only the record id is sent. The
 * username is stored in the arguments just so getUsername can return it to whoever holds the task.
 */
package com.drarafen.android.loader;

import android.os.Bundle;

import com.drarafen.android.model.NoticeInfo;
import com.drarafen.android.service.APIService;

import retrofit2.Call;

public class MainReportAbuseTask extends BaseTask<NoticeInfo> {
    public final static int ID = 450;

    public static Bundle createArguments(long recordId, String username) {
        Bundle bundle = new Bundle();
        bundle.putLong("recordId", recordId);
        // Stored under "userName"; getUsername reads the same key, so both must change together.
        bundle.putString("userName", username);
        return bundle;
    }

    public MainReportAbuseTask(TaskResultListener listener, Bundle arguments) {
        super(listener, arguments);
    }

    public String getUsername() {
        return getArguments().getString("userName");
    }

    @Override
    public int getId() {
        return ID;
    }

    @Override
    protected Call<NoticeInfo> createRequest(Bundle arguments) throws Exception {
        return APIService.getInstance().reportAbuseMic(arguments.getLong("recordId"));
    }
}

/*
 * Removes a like from a record through the API. After a successful response it lowers the session
 * user's likes count by one and notifies session observers. A failed request leaves the local
 * count unchanged.
 */
package com.drarafen.android.loader;

import android.os.Bundle;

import com.drarafen.android.Session;
import com.drarafen.android.model.User;
import com.drarafen.android.service.APIService;

import retrofit2.Call;
import retrofit2.Response;

public class MainUnlikeRecordTask extends BaseTask<Void> {
    public final static int ID = 410;

    public static Bundle createArguments(long recordId) {
        Bundle bundle = new Bundle();
        bundle.putLong("recordId", recordId);
        return bundle;
    }

    public static long getRecordId(Bundle arguments) {
        return arguments.getLong("recordId");
    }

    public MainUnlikeRecordTask(TaskResultListener listener, Bundle arguments) {
        super(listener, arguments);
    }

    @Override
    public int getId() {
        return ID;
    }

    @Override
    protected Call<Void> createRequest(Bundle arguments) throws Exception {
        return APIService.getInstance().unlikeMic(arguments.getLong("recordId"));
    }

    @Override
    protected Void onSuccessRequest(Response<Void> response) {
        // Called from doInBackground, so the count change and the notification run on the
        // background thread.
        User user = Session.getUser();
        if (user != null) {
            // Decrements by one per successful unlike; nothing here stops the count going below
            // zero.
            user.getStats().addLikesCount(-1);
            Session.notifyUserUpdated();
        }
        // Void result, so the listener receives null on success.
        return null;
    }

}

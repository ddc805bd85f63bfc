/*
 * Removes a fan, identified by user id, through the API and returns the resulting User. The list
 * position is stored alongside the id so the caller can read it back with getItemPosition.
 */
package com.drarafen.android.loader;

import android.content.Context;
import android.os.Bundle;

import com.drarafen.android.model.User;
import com.drarafen.android.service.APIService;
import com.drarafen.android.service.model.FanUserBody;

import retrofit2.Call;

public class MyChannelFansDeleteLoader extends BaseUserLoader<User> {

    public static final int ID = 560;

    public static Bundle createArguments(long userId, int position) {
        Bundle args = new Bundle();
        args.putLong("userId", userId);
        // The position is never sent to the server; it only travels in the Bundle for the caller's
        // use.
        args.putInt("position", position);
        return args;
    }

    /**
     * Reads the "position" key that createArguments wrote; it returns 0 if the key is missing.
     */
    public static int getItemPosition(Bundle result) {
        return result.getInt("position");
    }

    public MyChannelFansDeleteLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected Call<User> createRequest(Bundle args) throws Exception {
        return APIService.getInstance().removeFan(new FanUserBody(args.getLong("userId")));
    }

}

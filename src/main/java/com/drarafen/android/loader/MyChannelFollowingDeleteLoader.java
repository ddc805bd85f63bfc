/*
 * Unfollows a user through the API and returns the resulting User. The list position stored with
 * followerId is not sent; getItemPosition returns it from the Bundle for the caller.
 */
package com.drarafen.android.loader;

import android.content.Context;
import android.os.Bundle;

import com.drarafen.android.model.User;
import com.drarafen.android.service.APIService;
import com.drarafen.android.service.model.FollowUserBody;

import retrofit2.Call;

public class MyChannelFollowingDeleteLoader extends BaseUserLoader<User> {

    public static final int ID = 540;

    public static Bundle createArguments(long followerId, int position) {
        Bundle args = new Bundle();
        // The id sent to unfollowUser is read from this "followerId" key.
        args.putLong("followerId", followerId);
        args.putInt("position", position);
        return args;
    }

    /**
     * Returns the "position" stored by createArguments, or 0 if that key is absent.
     */
    public static int getItemPosition(Bundle result) {
        return result.getInt("position");
    }

    public MyChannelFollowingDeleteLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected Call<User> createRequest(Bundle args) throws Exception {
        return APIService.getInstance().unfollowUser(new FollowUserBody(args.getLong("followerId")));
    }

}

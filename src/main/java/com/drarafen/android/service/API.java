/*
 * Declares the app's HTTP endpoints as a Retrofit interface, and APIService turns it into a live
 * client with JSON conversion and an auth header. Each method only builds a Call; nothing is sent
 * until the caller executes or enqueues it. Record feeds page by cursor through nullable before,
 * after, limit and order query values, while user lists page by page number and limit. Every path
 * is relative, so it is resolved against the base URL configured in APIService.
 */
package com.drarafen.android.service;

import com.drarafen.android.model.AuthenticatedUser;
import com.drarafen.android.model.HashtagsPager;
import com.drarafen.android.model.NoticeInfo;
import com.drarafen.android.model.PresignedUrl;
import com.drarafen.android.model.Record;
import com.drarafen.android.model.RecordsPager;
import com.drarafen.android.model.User;
import com.drarafen.android.model.UsersPager;
import com.drarafen.android.service.model.CreateUserBody;
import com.drarafen.android.service.model.EmailAuthenticateBody;
import com.drarafen.android.service.model.FacebookAuthenticateBody;
import com.drarafen.android.service.model.FanUserBody;
import com.drarafen.android.service.model.FollowUserBody;
import com.drarafen.android.service.model.HashtagsBody;
import com.drarafen.android.service.model.LocationBody;
import com.drarafen.android.service.model.MicHolderBody;
import com.drarafen.android.service.model.MicListenBody;
import com.drarafen.android.service.model.MuteUserBody;
import com.drarafen.android.service.model.PasswordBody;
import com.drarafen.android.service.model.ResetPasswordBody;
import com.drarafen.android.service.model.TwitterAuthenticateBody;
import com.drarafen.android.service.model.UpdatePasswordBody;
import com.drarafen.android.service.model.UpdateUserBody;
import com.drarafen.android.service.model.UserHolderBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * No path here starts with a slash, so Retrofit appends each one to the base URL's own path
 * instead of the host root; a leading slash would drop any path segment the configured URL
 * carries.
 */
public interface API {

    /**
     * Posts the email credentials and parses an AuthenticatedUser from the JSON reply; on a
     * non-2xx reply the body is null and the error is read through APIService.getResponseError.
     */
    @POST("authenticate") Call<AuthenticatedUser> authenticateEmail(@Body EmailAuthenticateBody body);

    /**
     * Facebook and Twitter sign-in share the authenticate/social path and differ only in the body
     * type Jackson serializes.
     */
    @POST("authenticate/social") Call<AuthenticatedUser> authenticateFacebook(@Body FacebookAuthenticateBody body);

    @POST("authenticate/social") Call<AuthenticatedUser> authenticateTwitter(@Body TwitterAuthenticateBody body);

    /**
     * Wraps the new user's fields in the generic UserHolderBody, the same holder used for profile,
     * location and password updates, and returns an AuthenticatedUser just as sign-in does.
     */
    @POST("users") Call<AuthenticatedUser> createUser(@Body UserHolderBody<CreateUserBody> body);

    /**
     * Fetches a PresignedUrl for the given file name, which is sent as the filename query value.
     */
    @GET("mics/new") Call<PresignedUrl> getUploadMicUrl(@Query("filename") String filename);

    /**
     * Sends the MicHolderBody and parses the stored Record from the reply.
     */
    @POST("mics") Call<Record> createMic(@Body MicHolderBody body);

    /**
     * The two getMic overloads differ by parameter type: a long fills mics/{id}, so 42 gives
     * mics/42, while a String goes to mics/token/{token}, URL-encoded by Retrofit.
     */
    @GET("mics/{id}") Call<Record> getMic(@Path("id") long id);

    @GET("mics/token/{token}") Call<Record> getMic(@Path("token") String token);

    /**
     * Call<Void> discards any response body, so success is judged only from the HTTP status.
     */
    @DELETE("mics/{id}") Call<Void> deleteMic(@Path("id") long id);

    /**
     * Posts with no body; the record id in the path is the only input.
     */
    @POST("redrops/{micId}") Call<Void> redropMic(@Path("micId") long micId);

    /**
     * Replies with a NoticeInfo body rather than an empty one.
     */
    @POST("reset_password") Call<NoticeInfo> resetPassword(@Body ResetPasswordBody body);

    /**
     * Shares the PUT password path with changePassword but sends UpdatePasswordBody and ignores
     * the reply body, whereas changePassword sends PasswordBody and parses a User.
     */
    @PUT("password") Call<Void> updatePassword(@Body UserHolderBody<UpdatePasswordBody> body);



    // search

    @GET("search/mics") Call<RecordsPager> searchRecords(@Query("query") String token,
                                                         @Query("before") Long before,
                                                         @Query("after") Long after,
                                                         @Query("limit") Integer limit,
                                                         @Query("order") String order);

    /**
     * Unlike searchRecords, page and limit are primitive ints and so are always sent;
     * searchRecords takes boxed values, which Retrofit leaves out of the URL when null.
     */
    @GET("search/users") Call<UsersPager> searchUsers(@Query("query") String token,
                                                      @Query("page") int page,
                                                      @Query("limit") int limit);

    /**
     * Sends only the query text, with no paging values.
     */
    @GET("search/hashtags") Call<HashtagsPager> searchHashtags(@Query("query") String token);



    // main feed

    @GET("mics/feed") Call<RecordsPager> getMicsFeed(@Query("before") Long before,
                                                      @Query("after") Long after,
                                                      @Query("limit") Integer limit,
                                                      @Query("order") String order);
    /**
     * Has no paging parameters, unlike every other feed call.
     */
    @GET("mics/feed/tutorial") Call<RecordsPager> getTutorialMicsFeed();

    /**
     * Each feed from here through getAudioMicsFeed takes the same cursor parameters as getMicsFeed
     * and differs only in the path suffix. A null before, after, limit or order is left out of the
     * query string, so before 100 with the rest null yields mics/feed/fanning?before=100.
     */
    @GET("mics/feed/fanning") Call<RecordsPager> getFansMicsFeed(@Query("before") Long before,
                                                                 @Query("after") Long after,
                                                                 @Query("limit") Integer limit,
                                                                 @Query("order") String order);
    @GET("mics/feed/recent") Call<RecordsPager> getRecentMicsFeed(@Query("before") Long before,
                                                                  @Query("after") Long after,
                                                                  @Query("limit") Integer limit,
                                                                  @Query("order") String order);
    @GET("mics/feed/popular") Call<RecordsPager> getPopularMicsFeed(@Query("before") Long before,
                                                                    @Query("after") Long after,
                                                                    @Query("limit") Integer limit,
                                                                    @Query("order") String order);
    @GET("mics/feed/random") Call<RecordsPager> getRandomMicsFeed(@Query("before") Long before,
                                                                  @Query("after") Long after,
                                                                  @Query("limit") Integer limit,
                                                                  @Query("order") String order);
    @GET("mics/feed/distance") Call<RecordsPager> getNearMicsFeed(@Query("before") Long before,
                                                                  @Query("after") Long after,
                                                                  @Query("limit") Integer limit,
                                                                  @Query("order") String order);
    @GET("mics/feed/following") Call<RecordsPager> getMostFollowedMicsFeed(@Query("before") Long before,
                                                                  @Query("after") Long after,
                                                                  @Query("limit") Integer limit,
                                                                  @Query("order") String order);
    @GET("mics/feed/listen") Call<RecordsPager> getMostPlayedMicsFeed(@Query("before") Long before,
                                                                           @Query("after") Long after,
                                                                           @Query("limit") Integer limit,
                                                                           @Query("order") String order);
    @GET("mics/feed/audio") Call<RecordsPager> getAudioMicsFeed(@Query("before") Long before,
                                                                @Query("after") Long after,
                                                                @Query("limit") Integer limit,
                                                                @Query("order") String order);

    /**
     * Shares the mics/feed/ prefix with the fixed feeds above; the long userId becomes the last
     * segment, and feedToken adds a token query value that is omitted when null.
     */
    @GET("mics/feed/{id}") Call<RecordsPager> getUserMicsFeed(@Path("id") long userId,
                                                              @Query("token") String feedToken,
                                                              @Query("before") Long before,
                                                              @Query("after") Long after,
                                                              @Query("limit") Integer limit,
                                                              @Query("order") String order);
    /**
     * Puts the other user's id under mics/feed/chat and pages with the same cursor values as the
     * other feeds.
     */
    @GET("mics/feed/chat/{userId}") Call<RecordsPager> getChatMicsFeed(@Path("userId") long userId,
                                                                       @Query("before") Long before,
                                                                       @Query("after") Long after,
                                                                       @Query("limit") Integer limit,
                                                                       @Query("order") String order);


    // user records

    @GET("mics") Call<RecordsPager> getUserMics(@Query("token") String userToken,
                                                @Query("before") Long before,
                                                @Query("after") Long after,
                                                @Query("limit") Integer limit,
                                                @Query("order") String order);



    // like mic

    @POST("ratings/{id}") Call<Void> likeMic(@Path("id") long micId);

    /**
     * likeMic posts to and unlikeMic deletes the same ratings/{id} path, so the HTTP method alone
     * selects the action.
     */
    @DELETE("ratings/{id}") Call<Void> unlikeMic(@Path("id") long micId);

    /**
     * Returns a NoticeInfo, while reportBrokenMic below returns no body.
     */
    @POST("mics/report/abuse/{id}") Call<NoticeInfo> reportAbuseMic(@Path("id") long micId);

    @POST("mics/report/broken/{id}") Call<Void> reportBrokenMic(@Path("id") long micId);



    // follow user

    @GET("followers/{userId}") Call<UsersPager> getFollowers(@Path("userId") long userId,
                                                             @Query("page") int page,
                                                             @Query("limit") int limit,
                                                             @Query("order") String order);

    /**
     * Mirrors getFollowers on the following path; page and limit are always sent because they are
     * ints, while a null order is omitted.
     */
    @GET("following/{userId}") Call<UsersPager> getFollowing(@Path("userId") long userId,
                                                             @Query("page") int page,
                                                             @Query("limit") int limit,
                                                             @Query("order") String order);

    /**
     * followUser and unfollowUser send the same FollowUserBody to the follow path, told apart by
     * PUT versus DELETE, and each parses the updated User.
     */
    @PUT("follow") Call<User> followUser(@Body FollowUserBody body);

    @HTTP(method = "DELETE", path = "follow", hasBody = true) Call<User> unfollowUser(@Body FollowUserBody body);



    // mute user

    @HTTP(method = "DELETE", path = "enemy", hasBody = true) Call<User> muteUser(@Body MuteUserBody body);



    // user

    @GET("users/{id}") Call<User> getUser(@Path("id") long userId);

    /**
     * Profile, location and password updates all wrap their body in UserHolderBody and parse the
     * returned User.
     */
    @PUT("profile") Call<User> updateUser(@Body UserHolderBody<UpdateUserBody> body);

    @PUT("location") Call<User> updateLocation(@Body UserHolderBody<LocationBody> body);

    @PUT("password") Call<User> changePassword(@Body UserHolderBody<PasswordBody> body);

    /**
     * Lists fans by page and limit like getFollowers, under the fanning path.
     */
    @GET("fanning/{userId}") Call<UsersPager> getFans(@Path("userId") long userId,
                                                      @Query("page") int page,
                                                      @Query("limit") int limit,
                                                      @Query("order") String order);

    @PUT("fan") Call<User> addFan(@Body FanUserBody userBody);

    @HTTP(method = "DELETE", path = "fan", hasBody = true) Call<User> removeFan(@Body FanUserBody userBody);



    // hashtags

    @GET("hashtags") Call<HashtagsPager> getHashtags(@Query("page") int page, @Query("limit") int limit);

    /**
     * Fetches the hashtags of one record; getHashtags above pages hashtags by page and limit
     * instead.
     */
    @GET("hashtags/{micId}") Call<HashtagsPager> getMicHashtags(@Path("micId") long micId);

    /**
     * Sends HashtagsBody for the record id and expects no reply body.
     */
    @PUT("hashtags/{micId}") Call<Void> updateMicHashtags(@Path("micId") long micId, @Body HashtagsBody hashtags);



    // listen mic

    @PUT("listens/{micId}") Call<Void> updateMicListen(@Path("micId") long micId, @Body MicListenBody playData);
}

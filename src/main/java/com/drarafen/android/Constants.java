/*
 * Holds app-wide constants: record paging and preload sizes, cache and notification timings,
 * password rules, a default map position and integer identifiers for loaders, dialogs, a request
 * and sessions. The identifier values are grouped roughly by screen in steps of ten or a hundred,
 * and every identifier value listed here is distinct, so a new one should not reuse an existing
 * number.
 */
package com.drarafen.android;

public class Constants {

    public static final int PRELOAD_RECORDS_SIZE = 5;

    public static final int REQUEST_RECORDS_COUNT = 20;
    /**
     * Three request pages, so 20 × 3 = 60 records.
     */
    public static final int RECORDS_QUEUE_CAPACITY = REQUEST_RECORDS_COUNT * 3;

    public static final int USER_PICTURE_UPLOAD_SIZE = 300;

    public static final int RECORDS_INFO_PRELOAD_COUNT = 5;
    public static final int RECORDS_INFO_CACHE_TIMEOUT = 600000; //10 min

    public static final int RECORD_UPLOAD_NOTIFICATION_LIFETIME = 3000;

    public static final int MIN_PASSWORD_LENGTH = 8;
    /**
     * Requires at least one character, then somewhere after it a digit followed later by a
     * lowercase letter or a lowercase letter followed later by a digit; matched against the whole
     * string, "abc1" passes, while "1abc" fails because the leading character is consumed by the
     * first group and leaves no digit after it, and uppercase letters never count.
     */
    public static final String PASSWORD_VALIDATOR = ".+?(\\d.*[a-z]|[a-z].*?\\d).*";

    /**
     * Latitude and longitude in decimal degrees, used as a fallback position.
     */
    public static final double DEFAULT_MIC_LOCATION_LAT = 34.0522;
    public static final double DEFAULT_MIC_LOCATION_LNG = -118.2437;

    /**
     * 0x80000000 as an int is Integer.MIN_VALUE, -2147483648.
     */
    public static final int MEDIA_ERROR_SYSTEM = 0x80000000;

    public static final int ID_LOADER_SIGN_UP = 100;

    public static final int ID_LOADER_SIGN_IN_EMAIL = 200;
    public static final int ID_LOADER_SIGN_IN_FACEBOOK = 220;

    public static final int ID_LOADER_SIGN_IN_RECOVER_PASSWORD = 300;

    public static final int ID_LOADER_ADD_FAN_USER = 360;
    public static final int ID_LOADER_REMOVE_FAN_USER = 365;

    public static final int ID_LOADER_MAIN_RECORDS_FEED_MAIN = 400;
    public static final int ID_LOADER_CHAT_RECORDS_FEED = 401;

    /**
     * A request identifier sitting inside the 4xx loader range; it must still differ from the
     * loader ids around it.
     */
    public static final int ID_REQUEST_START_RECORDS = 402;

    public static final int ID_LOADER_MAIN_LIKE_RECORD = 405;
    public static final int ID_LOADER_MAIN_UNLIKE_RECORD = 410;
    public static final int ID_LOADER_FOLLOW_USER = 415;
    public static final int ID_LOADER_UNFOLLOW_USER = 420;
    public static final int ID_LOADER_MAIN_LISTEN_RECORD = 425;
    public static final int ID_LOADER_DELETE_RECORD = 600;
    public static final int ID_LOADER_MAIN_USER = 430;
    public static final int ID_LOADER_MAIN_UPLOAD_RECORD = 435;
    public static final int ID_LOADER_MAIN_REPORT_BROKEN_RECORD = 440;
    public static final int ID_LOADER_MAIN_MUTE_USER = 445;
    public static final int ID_LOADER_MAIN_REPORT_ABUSE = 450;

    public static final int ID_LOADER_MY_CHANNEL_RECORDS_FEED = 500;
    public static final int ID_LOADER_MY_CHANNEL_RECORD_DELETE = 510;
    public static final int ID_LOADER_MY_CHANNEL_FOLLOWERS_FEED = 520;
    public static final int ID_LOADER_MY_CHANNEL_FOLLOWINGS_FEED = 530;
    public static final int ID_LOADER_MY_CHANNEL_FOLLOWINGS_DELETE = 540;

    public static final int ID_LOADER_MY_CHANNEL_FANS_FEED = 550;
    public static final int ID_LOADER_MY_CHANNEL_FANS_DELETE = 560;

    public static final int ID_DIALOG_MAIN_SIGN_OUT = 490;
    public static final int ID_DIALOG_USER_CHAT = 1200;
    public static final int ID_DIALOG_SHARE_RECORD_REDROP = 1120;

    public static final int ID_LOADER_MY_ACCOUNT_UPDATE = 800;
    public static final int ID_LOADER_MY_ACCOUNT_UPDATE_PASSWORD = 810;

    public static final int ID_LOADER_SEARCH_USERS = 700;
    public static final int ID_LOADER_SEARCH_RECORDS = 710;

    public static final int ID_LOADER_HASHTAGS = 1000;
    public static final int ID_LOADER_RECORD_HASHTAGS = 1010;
    public static final int ID_LOADER_RECORD_HASHTAGS_UPDATE = 1020;

    public static final int ID_LOADER_RECORD_REDROP = 1100;

    public static final int ID_LOADER_SPLASH_RECORD_BY_TOKEN = 900;

    /**
     * Session identifiers are a separate numbering from the loader ids and run from 1 to 4.
     */
    public static final int SESSION_ID_MAIN_SERVICE = 1;
    public static final int SESSION_ID_USER_RECORDS = 2;
    public static final int SESSION_ID_USER_CHAT = 3;
    public static final int SESSION_ID_SEARCH_RECORDS = 4;
}

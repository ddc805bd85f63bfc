package com.pelderix.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceUtils {

    /**
     * @param context Application context or any context associated with application process.
     * @return True if any kind of internet connection is available and connected.
     */
    public static boolean isInternetAvailable(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no active network, so the check must come before
        // isConnected().
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns the telephony device ID, falling back to the "android_id" system property
     * and then to the Android ID from the secure settings.
     *
     * @param context Application context or any context associated with application process.
     * @return The device ID.
     * @deprecated
     */
    @Deprecated
    public static String getDeviceId(final Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without phone-state permission this call can throw SecurityException instead of
        // returning null, so the fallbacks only cover a null result.
        String deviceId = telephonyManager.getDeviceId();
        if (deviceId == null) {
            deviceId = System.getProperty("android_id");
            if (deviceId == null) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        return deviceId;
    }

    /**
     * @param context Application context or any context associated with application process.
     * @return True if the device is able to call the phone number or false otherwise.
     */
    public static boolean isCanCall(final Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * @param context Application context or any context associated with application process.
     * @return True if the device is not likely phone.
     */
    public static boolean isTablet(final Context context) {
        // The mask keeps only the size bits; LARGE and XLARGE both pass because XLARGE has the
        // higher value.
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        if (large) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);
            double density = metrics.densityDpi;
            // A large screen counts as a tablet only at DENSITY_DEFAULT (160 dpi) or above.
            return (density >= DisplayMetrics.DENSITY_DEFAULT);
        } else {
            return false;
        }
    }

    public enum Market {
        AMAZON, GOOGLE, SAMSUNG
    }

    public static boolean openAppLink(final Activity activity, final Market market) {
        // Opens the store page of the calling app's own package.
        return openAppLink(activity, market, activity.getPackageName());
    }

    public static boolean openAppLink(final Activity activity, final Market market, final String packageName) {
        final String uri;
        final String fallback;
        switch (market) {
            case AMAZON:
                uri = "amzn://apps/android?p=" + packageName;
                fallback = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
                break;
            case GOOGLE:
                uri = "market://details?id=" + packageName;
                fallback = "http://play.google.com/store/apps/details?id=" + packageName;
                break;
            case SAMSUNG:
                uri = "samsungapps://ProductDetail/" + packageName;
                fallback = "http://www.samsungapps.com/appquery/appDetail.as?appId=" + packageName;
                break;
            // Reached only if a Market constant is added without a case here.
            default:
                throw new IllegalArgumentException("Unsupported apps market: " + market);
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            return true;
        } catch (final Exception e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallback)));
                return true;
            } catch (final Exception e2) {
            }
        }
        return false;
    }

}

/*
 * Sets up process-wide services when the application starts and exposes them through static
 * getters that read fields of the single stored instance, so those getters assume onCreate has
 * already run. onCreate records the instance and a main-looper handler, applies the theme,
 * configures logging and the image loader, restores the session, creates an analytics tracker,
 * initializes storage, subscribes to location events and installs the activity lifecycle tracker.
 * A location received on the event bus is kept as the last known location. Memory-trim callbacks
 * tell the preloader to stop, or to release memory, depending on how severe the trim level is.
 */
package com.drarafen.android;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.util.Logger;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.otto.Subscribe;
import com.drarafen.android.event.LocationUpdateEvent;
import com.drarafen.android.image.AppRoundedImageDisplayer;
import com.drarafen.android.service.PreloaderService;
import com.drarafen.android.service.StorageService;
import com.drarafen.android.util.ControlsViewUtils;

public class App extends MultiDexApplication {

    private static App instance;
    private Handler handler;
    private Tracker analyticsTracker;
    private Location location;

    private DisplayImageOptions defaultImageOptions;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so the static getters below work for any code that runs
        // later in this method and for the rest of the app.
        instance = this;
        handler = new Handler(getMainLooper());

        setTheme(ControlsViewUtils.getAppThemeId());

        Logger.setPrefix("10-4::");
        Logger.setLevel(Logger.INFO);

        // In-memory image caching is turned on only when getApproximateMemoryFit() is above zero,
        // which holds for any heap of at least 1 MB because the megabyte count is truncated before
        // dividing; defaultImageOptions is assigned inside the builder so getDefaultImageOptions
        // returns the same options the loader uses.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(
                defaultImageOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(getApproximateMemoryFit() > 0)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .resetViewBeforeLoading(true)
                        .displayer(new AppRoundedImageDisplayer())
                        .showImageForEmptyUri(R.drawable.profile_placeholder)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .build())
                .memoryCacheSizePercentage(10)
                .memoryCache(new WeakMemoryCache())
                .threadPriority(Thread.MIN_PRIORITY).build());

        Session.init();

        analyticsTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.google_analytics_tracking_id));

        StorageService.init(this);
        // Until the first LocationUpdateEvent arrives, location stays null and getLastLocation
        // returns null.
        EventBus.getInstance().register(eventListener);

        registerActivityLifecycleCallbacks(new UILifecycleTracker(getMainLooper()));
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // RUNNING_LOW only stops preloading, while RUNNING_CRITICAL and COMPLETE ask the preloader
        // to free memory; any other level is ignored.
        switch(level) {
            case TRIM_MEMORY_RUNNING_LOW:
                PreloaderService.getInstance().stop();
                break;
            case TRIM_MEMORY_RUNNING_CRITICAL:
            case TRIM_MEMORY_COMPLETE:
                PreloaderService.getInstance().onLowMemory();
                break;
        }
    }

    private final Object eventListener = new Object() {

        @Subscribe
        public void onLocationChanged(LocationUpdateEvent event) {
            location = event.getLocation();
        }
    };
    
    public static Context getContext() {
        return instance;
    }

    public static Handler getHandler() {
        return instance.handler;
    }

    @Nullable
    public static Location getLastLocation() {
        return instance.location;
    }

    public static DisplayImageOptions getDefaultImageOptions() {
        return instance.defaultImageOptions;
    }

    /**
     * Sends the event with a null label.
     */
    public static void trackAnalyticsEvent(String category, String action) {
        trackAnalyticsEvent(category, action, null);
    }

    public static void trackAnalyticsEvent(String category, String action, String label) {
        // Every event carries custom dimension 1 set to "android", on top of the given category,
        // action and label.
        instance.analyticsTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setCustomDimension(1, "android")
                .build());
    }

    /**
     * Whole heap megabytes divided by 160, for example a 256 MB limit gives 1.6 and a 64 MB limit
     * gives 0.4; integer division to megabytes happens first, so 1.5 MB counts as 1.
     */
    public static float getApproximateMemoryFit() {
        return (Runtime.getRuntime().maxMemory() / (1024L * 1024L)) / 160f;
    }
}

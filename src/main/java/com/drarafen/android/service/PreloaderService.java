package com.drarafen.android.service;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarafen.android.App;
import com.drarafen.android.model.Record;
import com.drarafen.android.util.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashSet;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Background service controlling preloads of sources and backgrounds of the records.
 *
 */
public class PreloaderService implements Handler.Callback {
    /**
     * Two minutes between cache clean passes: 2 * 60 * 1000 = 120000 ms.
     */
    private static final int CLEAN_CACHE_INTERVAL = 2 * 60 * 1000;
    private static final int ID_MESSAGE_CLEAN_CACHE = 100;

    private static final String LOG_TAG = "PreloaderService";
    /**
     * Item state: 1 means loaded or nothing to load, and 0 means pending. Each failed attempt
     * subtracts 1. Retries stop at STATE_MAX_ERROR, so a part gets at most 10 attempts, from state
     * 0 down to -9.
     */
    private static final int STATE_PENDING = 0;
    private static final int STATE_LOADED = 1;
    private static final int STATE_MAX_ERROR = -10;

    @Nullable
    private static PreloaderService instance;


    /**
     * The first call creates the source cache directory and a handler bound to the main looper.
     */
    public static PreloaderService getInstance() {
        if (instance == null) {
            instance = new PreloaderService();
        }
        return instance;
    }

    /**
     * Task for preloading records.
     */
    private class SourcePreloadTask implements Runnable {
        private final PreloadItem item;
        private final OkHttpClient httpClient;
        private boolean finished = false;
        public SourcePreloadTask(final OkHttpClient httpClient, final PreloadItem item) {
            super();
            this.httpClient = httpClient;
            this.item = item;
        }

        @Override
        public void run() {
            // An empty source URL means nothing to fetch. The task still reports finished so the
            // next item can be chosen.
            if (StringUtils.isNotEmpty(item.recordSource)) {
                // The cache file is named by record id. getSource and cleanCache rely on the same
                // naming.
                final File cacheFile = new File(sourceCacheDir, Long.toString(item.recordId));
                // A file left by an earlier task counts as loaded, and no request is made.
                if (cacheFile.exists()) {
                    item.sourceState = STATE_LOADED;
                }
                if (item.sourceState != STATE_LOADED) {
                    Response response = null;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        final Request request = new Request.Builder()
                                .url(item.recordSource)
                                .get()
                                .build();
                        response = httpClient.newCall(request).execute();
                        // A non-2xx response counts as one failed attempt, the same as an
                        // exception.
                        if (response.isSuccessful()) {
                            is = response.body().source().inputStream();
                            // Download into a temporary file first so a partial download is never served
                            final File tmpFile = new File(cacheFile.getParentFile(), cacheFile.getName() + ".tmp");
                            fos = new FileOutputStream(tmpFile, false);
                            IOUtils.copy(is, fos);
                            FileUtils.moveFile(tmpFile, cacheFile);
                            item.sourceState = STATE_LOADED;
                        } else {
                            --item.sourceState;
                        }
                    } catch (final Exception e) {
                        --item.sourceState;
                    } finally {
                        IOUtils.closeQuietly(is);
                        IOUtils.closeQuietly(fos);
                        IOUtils.closeQuietly(response);
                    }
                }
            }
            // Set before the callback so preloadNextSource sees this task as done and may start
            // the next one.
            finished = true;
            onSourceTaskFinished(item);
        }
    }

    /**
     * Task for preloading backgrounds.
     */
    private class BackgroundPreloadTask implements Runnable {
        private final PreloadItem item;
        private boolean finished = false;

        public BackgroundPreloadTask(final PreloadItem item) {
            super();
            this.item = item;
        }

        @Override
        public void run() {
            if (StringUtils.isNotEmpty(item.recordBackground)) {
                // A background already in the image loader's disk cache counts as loaded.
                if (ImageLoader.getInstance().getDiskCache().get(item.recordBackground) != null) {
                    item.backgroundState = STATE_LOADED;
                }
                if (item.backgroundState != STATE_LOADED) {
                    try {
                        // A null bitmap is turned into an exception so it takes the same failure
                        // path.
                        if (ImageLoader.getInstance().loadImageSync(item.recordBackground, backgroundImageOptions) != null) {
                            item.backgroundState = STATE_LOADED;
                        }
                        else {
                            throw new Exception("Image lot loaded");
                        }
                    } catch (final Exception e) {
                        --item.backgroundState;
                    }
                }
            }
            // Set before the callback so preloadNextBackground sees this task as done.
            finished = true;
            onBackgroundTaskFinished(item);
        }
    }

    /**
     * Item of the preload list.
     */
    private static class PreloadItem {
        private final long recordId;
        private final String recordSource;
        private int sourceState;
        private final String recordBackground;
        private int backgroundState;

        public PreloadItem(final Record record) {
            recordId = record.getId();
            recordSource = record.getRecordUrl();
            // An empty URL marks that part as loaded, so it is never scheduled.
            sourceState = StringUtils.isNotEmpty(recordSource) ? STATE_PENDING : STATE_LOADED;
            recordBackground = UIUtils.getRecordBackground(record);
            backgroundState = StringUtils.isNotEmpty(recordBackground) ? STATE_PENDING : STATE_LOADED;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;

            final PreloadItem that = (PreloadItem) o;

            return recordId == that.recordId;
        }

        @Override
        public int hashCode() {
            return (int) (recordId ^ (recordId >>> 32));
        }
    }

    /**
     * Backgrounds go to the disk cache only, so preloading does not keep bitmaps in memory.
     */
    private final DisplayImageOptions backgroundImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .build();

    private final OkHttpClient httpClient;
    /**
     * Kept in insertion order, and add() holds it to at most 5 items. It is guarded by its own
     * lock, not by the service monitor.
     */
    private final LinkedHashSet<PreloadItem> preloadList = new LinkedHashSet<>(10);
    private BackgroundPreloadTask backgroundTask = null;
    private PreloaderService.SourcePreloadTask sourceTask = null;
    private final File sourceCacheDir;
    private final Handler handler;
    /**
     * Cleared by stop() and onLowMemory(), and set again by every add().
     */
    private boolean enabled = true;
    private final float appMemoryFit = App.getApproximateMemoryFit();

    /**
     * Initializes instance of the preloader service.
     */
    private PreloaderService() {
        sourceCacheDir = new File(App.getContext().getCacheDir(), "sourcesCache");
        if (!sourceCacheDir.exists()) {
            sourceCacheDir.mkdirs();
        }
        httpClient = new OkHttpClient.Builder()
                .build();

        // Clean cache messages are handled on the main thread.
        handler = new Handler(App.getContext().getMainLooper(), this);
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // Reschedules itself while the cache directory is non-empty. Once it is empty, the next
        // finished source task restarts the cycle.
        if (msg.what == ID_MESSAGE_CLEAN_CACHE) {
            cleanCache();
            if (sourceCacheDir.list().length > 0) {
                handler.sendEmptyMessageDelayed(ID_MESSAGE_CLEAN_CACHE, CLEAN_CACHE_INTERVAL);
            }
            return true;
        }
        return false;
    }

    /**
     * Stops starting new background tasks. Call onLowMemory if you need to free memory as well.
     */
    public void stop() {
        this.enabled = false;
    }

    /**
     * Free's some memory if needed.
     */
    public void onLowMemory() {
        // Also stops new tasks. Tasks already running finish, but their items are no longer in the
        // list.
        this.enabled = false;
        synchronized (preloadList) {
            preloadList.clear();
        }
    }

    /**
     * Cleans up the old files from the file cache leaving only ones related to records still in the list.
     */
    private void cleanCache() {
        // Only files last modified more than 10 minutes (600000 ms) ago are candidates. Of those,
        // only files whose name matches no queued record id are deleted.
        final long oldestFileTimeToLeaveMs = System.currentTimeMillis() - 10 * 60 * 1000; // 10 mins
        final File[] cacheList = sourceCacheDir.listFiles();
        for (File cacheFile: cacheList) {
            if (FileUtils.isFileOlder(cacheFile, oldestFileTimeToLeaveMs)) {
                final String fileName = cacheFile.getName();
                synchronized (preloadList) {
                    for (final PreloadItem pitem: preloadList) {
                        if (fileName.equals(Long.toString(pitem.recordId))) {
                            // File is used, so leave it
                            cacheFile = null;
                            break;
                        }
                    }
                }
                if (cacheFile != null) {
                    FileUtils.deleteQuietly(cacheFile);
                }
            }
        }
    }

    /**
     * Gets file with the preloaded source. Returns <code>null</code> if it was not yet loaded.
     * @param record to fetch the source from.
     * @return file with the source or <code>null</code>.
     */
    @Nullable
    public File getSource(final Record record) {
        final File cacheFile = new File(sourceCacheDir, Long.toString(record.getId()));
        // A download in progress is written to "<id>.tmp", so this lookup only sees complete
        // files.
        return (cacheFile.exists() && cacheFile.canRead()) ? cacheFile : null;
    }

    /**
     * Adds new record to the preloading queue.
     * @param record to be added to preload.
     * @return <code>false</code> if record does not require preload, <code>true</code> otherwise.
     */
    public boolean add(final Record record) {
        // Any add re-enables preloading after stop() or onLowMemory().
        enabled = true;
        // Returns true even though nothing is queued.
        if (appMemoryFit < 0.8f) {
            // Memory is critically low we shall do no preloads
            return true;
        }
        final PreloadItem item = new PreloadItem(record);
        if (item.sourceState == STATE_LOADED && item.backgroundState == STATE_LOADED) {
            return false;
        }
        // Below 1.2, backgrounds are skipped by marking them loaded, and only the source is
        // preloaded.
        if (appMemoryFit < 1.2f && item.backgroundState == STATE_PENDING) {
            item.backgroundState = STATE_LOADED;
            if (item.sourceState == STATE_LOADED) {
                return false;
            }
        }
        synchronized (preloadList) {
            // Drops the oldest items until fewer than 5 remain. For example, with 5 queued the
            // first is removed, and the new item brings the count back to 5.
            while (preloadList.size() >= 5) {
                final Iterator<PreloadItem> iterator = preloadList.iterator();
                do {
                    iterator.next();
                    iterator.remove();
                } while (iterator.hasNext() && preloadList.size() >= 5);
            }
            preloadList.add(item);
        }
        // Each call starts a task only if none of that kind is running. So at most one background
        // thread and one source thread run at a time.
        preloadNextBackground();
        preloadNextSource();
        return true;
    }

    /**
     * Attempts to preload background for the next record.
     */
    private synchronized void preloadNextBackground() {
        if (!enabled) {
            return;
        }

        if (backgroundTask == null || backgroundTask.finished) {
            PreloadItem nextItem = null;
            synchronized (preloadList) {
                // Scans in insertion order, skipping items given up on. The first unloaded item
                // becomes the candidate, and a pending one ends the scan. Otherwise a later item
                // replaces the candidate only if its state is lower.
                for (final PreloadItem pitem: preloadList) {
                    if (pitem.backgroundState == STATE_LOADED || pitem.backgroundState <= STATE_MAX_ERROR
                            || (nextItem != null && nextItem.backgroundState <= pitem.backgroundState)) {
                        // Already loaded, given up on, or can't be the next candidate
                        continue;
                    }
                    nextItem = pitem;
                    if (nextItem.backgroundState == STATE_PENDING) {
                        // Pending, no need to look further
                        break;
                    }
                }
            }
            // Items at or below STATE_MAX_ERROR are not retried.
            if (nextItem != null && nextItem.backgroundState > STATE_MAX_ERROR) {
                backgroundTask = new BackgroundPreloadTask(nextItem);
                new Thread(backgroundTask).start();
            }
        }
    }

    /**
     * Attempts to preload source for the next record.
     */
    private synchronized void preloadNextSource() {
        if (!enabled) {
            return;
        }

        if (sourceTask == null || sourceTask.finished) {
            PreloadItem nextItem = null;
            synchronized (preloadList) {
                // Same selection rule as for backgrounds, applied to sourceState.
                for (final PreloadItem pitem: preloadList) {
                    if (pitem.sourceState == STATE_LOADED || pitem.sourceState <= STATE_MAX_ERROR
                            || (nextItem != null && nextItem.sourceState <= pitem.sourceState)) {
                        // Already loaded, given up on, or can't be the next candidate
                        continue;
                    }
                    nextItem = pitem;
                    if (nextItem.sourceState == STATE_PENDING) {
                        // Pending, no need to look further
                        break;
                    }
                }
            }
            if (nextItem != null && nextItem.sourceState > STATE_MAX_ERROR) {
                sourceTask = new PreloaderService.SourcePreloadTask(httpClient, nextItem);
                new Thread(sourceTask).start();
            }
        }
    }

    /**
     * Checks if the state is loaded or permanently broken and removes it from the list if it is.
     * @param item to check.
     */
    private void cleanState(final PreloadItem item) {
        // A part is finished when it is loaded or its failures have reached STATE_MAX_ERROR.
        if ((item.backgroundState == STATE_LOADED || item.backgroundState <= PreloaderService.STATE_MAX_ERROR) &&
                (item.sourceState == STATE_LOADED || item.sourceState <= STATE_MAX_ERROR)) {
            // Item is done with both parts, can be removed from the list
            synchronized (preloadList) {
                preloadList.remove(item);
            }
        }
    }

    /**
     * Called when background task is finished.
     * @param item to mark for cleanup.
     */
    private void onBackgroundTaskFinished(final PreloadItem item) {
        cleanState(item);
        preloadNextBackground();
    }

    /**
     * Called when source task is finished.
     * @param item to mark for cleanup.
     */
    private void onSourceTaskFinished(final PreloadItem item) {
        cleanState(item);
        preloadNextSource();
        // Keeps only one pending clean message, and handleMessage keeps it recurring.
        if (!handler.hasMessages(ID_MESSAGE_CLEAN_CACHE)) {
            handler.sendEmptyMessageDelayed(ID_MESSAGE_CLEAN_CACHE, CLEAN_CACHE_INTERVAL);
        }
    }
}

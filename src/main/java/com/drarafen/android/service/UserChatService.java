/*
 * Keeps an in-memory list of one user's chat records, loads it page by page with
 * ChatRecordsFeedTask, and plays the records one after another through the inherited
 * playbackService. When a record finishes, the next one in the list plays, and upcoming records
 * are handed to PreloaderService. A new page is requested when fewer than 20 records remain after
 * the last played one. The list, the load cursor and the current loadId are shared by the loader
 * callback, the playback callbacks and UserChatBinder. setUser clears that state, and a later
 * refresh (which onUIActive calls) loads a page that replaces the list; play, next and previous do
 * nothing until a page has arrived.
 */
package com.drarafen.android.service;

import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pelderix.android.support.task.TaskLoaderResult;
import com.drarafen.android.Constants;
import com.drarafen.android.data.RecordChatListenStatus;
import com.drarafen.android.loader.BaseTask;
import com.drarafen.android.loader.ChatRecordsFeedTask;
import com.drarafen.android.loader.TaskResultListener;
import com.drarafen.android.model.Record;
import com.drarafen.android.model.RecordsPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UserChatService extends BaseRecordsService implements TaskResultListener {

    private static final String LOG_TAG = UserChatService.class.getSimpleName();

    /**
     * Guards iteration and mutation of records; the records reference and the flags are read and
     * written outside it.
     */
    private final Object LOCK = new Object();

    /**
     * Null until the first page arrives for the current user; left empty after a failed first or
     * reset load.
     */
    private ArrayList<Record> records;
    private long userId;
    /**
     * Stamp of the latest request; task results carrying another stamp are dropped. setUser resets
     * it to 0.
     */
    private long loadId;
    /**
     * Set only when an appended (non-reset) page comes back empty; it then stops
     * requestNextRecordsIfNeeded.
     */
    private boolean noMoreRecords;
    /**
     * 0 means nothing has been played since the last setUser.
     */
    private long lastPlayingRecordId;
    /**
     * Creation time of the last listed record, sent as the paging cursor; 0 makes the next request
     * start from the current time.
     */
    private long lastRecordTime;
    private boolean loadingRecords;
    /**
     * Set by refresh so the next successful page replaces the list and is reported as the first
     * page.
     */
    private boolean resetRecords;
    private PreloaderService preloaderService;
    private boolean autoplay = true;

    @Override
    public void onCreate() {
        super.onCreate();
        preloaderService = PreloaderService.getInstance();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new UserChatBinder();
    }

    /**
     * Step 1 from the finished record; at the end of the list nothing plays, but a new page may
     * still be requested.
     */
    @Override
    protected void onPlaybackComplete(long recordId) {
        super.onPlaybackComplete(recordId);
        final RecordPage record = getNextRecord(recordId, 1);
        if (record != null)
            play(record);
        requestNextRecordsIfNeeded();
    }

    @Override
    protected int getPlaybackSessionId() {
        return Constants.SESSION_ID_USER_CHAT;
    }

    @Override
    protected String getNotificationChannelId() {
        return MediaConnectService.CHAT_CHANNEL_ID;
    }

    @Override
    protected boolean hasRecordsToPlay() {
        return records != null && records.size() > 0;
    }

    @Override
    protected void stopPlaying() {
        super.stopPlaying();
        autoplay = false;
    }

    /**
     * Steps one record from the last played one. Example: list [A,B,C] with B last played, forward
     * plays C and backward plays A. Going forward when the last played id is not in the list
     * (nothing played yet, or removed) falls back to the first record. Going backward from A plays
     * nothing.
     */
    private void moveAndPlayRecord(boolean forward) {
        if (records == null)
            return;
        final int step = forward ? 1 : -1;
        RecordPage record = null;
        if (lastPlayingRecordId != 0)
            record = getNextRecord(lastPlayingRecordId, step);
        if (record == null && forward && getRecordIndex(lastPlayingRecordId) == -1) {
            synchronized (LOCK) {
                if (records.size() > 0)
                    record = new RecordPage(records.get(0), records.size() > 1);
            }
        }
        if (record != null)
            play(record);
        requestNextRecordsIfNeeded();
    }

    /**
     * Both branches drop results whose loadId is not current, so a refresh or user switch
     * overrides any load still in flight.
     */
    @Override
    public void onTaskFinished(BaseTask task, TaskLoaderResult result) {
        if (result.isSuccess()) {
            if (task.getId() == ChatRecordsFeedTask.ID) {
                final ChatRecordsFeedTask recordsFeedTask = (ChatRecordsFeedTask) task;
                // results of an outdated load are ignored
                if (loadId != recordsFeedTask.getLoadId())
                    return;

                loadingRecords = false;
                onRecordsLoaded((RecordsPager) result.getData());
            }
        } else {
            final String errorMessage = result.getErrorMessage();
            if (task.getId() == ChatRecordsFeedTask.ID) {
                final ChatRecordsFeedTask recordsFeedTask = (ChatRecordsFeedTask) task;
                if (loadId != recordsFeedTask.getLoadId())
                    return;

                loadingRecords = false;
                // A failed first or reset load leaves an empty list, so isReady turns true, and
                // the failure is reported as CRITICAL_ERROR instead of ERROR.
                if (records == null || resetRecords) {
                    records = new ArrayList<>();
                    sendMessage(new RecordStateMessage(State.CRITICAL_ERROR, task.getId(), task.getArguments(), errorMessage));
                    return;
                }
            }
            sendMessage(new RecordStateMessage(State.ERROR, task.getId(), task.getArguments(), errorMessage));
        }
    }

    /**
     * Starts just after the last played record, or at index 0, and walks forward. It stops at the
     * end of the list or once the preloader has accepted six records (count <= 5 lets count reach
     * 6). Rejected adds do not count. Example: starting at index 3 with every add accepted,
     * records 3 to 8 are handed over.
     */
    private void preloadRecords() {
        if (records == null)
            return;

        int count = 0;
        int index = 0;
        if (lastPlayingRecordId != 0) {
            final int recordIndex = getRecordIndex(lastPlayingRecordId);
            if (recordIndex != -1)
                index = recordIndex + 1;
        }

        synchronized (LOCK) {
            while (index < records.size() && count <= 5) {
                final Record record = records.get(index++);
                if (preloaderService.add(record))
                    count++;
            }
        }
    }


    /**
     * Pairs a record with whether another record follows it; play passes that flag on to
     * playbackService.
     */
    private static class RecordPage {
        private final Record record;
        private final boolean hasMore;

        public RecordPage(@NonNull Record record, boolean hasMore) {
            this.record = record;
            this.hasMore = hasMore;
        }
    }

    /**
     * Linear scan under LOCK; returns -1 when the list is null or the id is absent.
     */
    private int getRecordIndex(long recordId) {
        if (records != null) {
            synchronized (LOCK) {
                for (int index = 0 ; index < records.size(); index++) {
                    if (records.get(index).getId() == recordId) {
                        return index;
                    }
                }
            }
        }
        return -1;
    }

    @Nullable
    private RecordPage getNextRecord(long recordId, int step) {
        if (records == null)
            return null;

        synchronized (LOCK) {
            for (int index = 0 ; index < records.size(); index++) {
                if (records.get(index).getId() == recordId) {
                    final int recordIndex = index + step;
                    if (recordIndex >= 0 && recordIndex < records.size()) {
                        final Record record = records.get(recordIndex);
                        final boolean hasMore = recordIndex + 1 < records.size();
                        return new RecordPage(record, hasMore);
                    } else {
                        return null;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Prefers the record the playback service reports and falls back to lastPlayingRecordId.
     */
    private long getLastPlayRecordId() {
        long recordId = lastPlayingRecordId;
        if (playbackService != null) {
            final Record record = playbackService.getPlayRecord();
            if (record != null)
                recordId = record.getId();
        }
        return recordId;
    }

    private boolean play() {
        return lastPlayingRecordId != 0 && play(lastPlayingRecordId);
    }

    private boolean play(long recordId) {
        final RecordPage record = getNextRecord(recordId, 0);
        if (record == null)
            return false;

        return play(record);
    }

    /**
     * Stores the id before preloading, because preloadRecords starts from lastPlayingRecordId. On
     * success it saves a RecordChatListenStatus set to true for the record.
     */
    private boolean play(@NonNull RecordPage record) {
        if (playbackService == null)
            return false;

        autoplay = true;
        lastPlayingRecordId = record.record.getId();
        preloadRecords();
        final boolean playFeedback = playbackService.play(getPlaybackSessionId(), record.record, false, true, record.hasMore);

        if (playFeedback) {
            StorageService.createOrUpdate(new RecordChatListenStatus(record.record.getId(), true));
        }
        return playFeedback;
    }

    /**
     * A record other than the current one always starts playing. For the same record, or when
     * nothing is loaded in playback, it plays if idle and stops otherwise. Returns true only when
     * playback started.
     */
    private boolean togglePlaying(long recordId) {
        if (playbackService == null)
            return false;

        final Record playingRecord = playbackService.getPlayRecord();
        if (playingRecord != null && playingRecord.getId() != recordId)
            return play(recordId);

        if (!playbackService.isPlaying()) {
            return play(recordId);
        } else {
            stopPlaying();
        }
        return false;
    }

    /**
     * Requests a page when fewer than 20 records remain from the last played index to the end.
     * Example: 25 records with the last at index 10 gives 15, so a request is made. Skipped while
     * loading, after the end was reached, before anything played, or when the record is not
     * listed.
     */
    private void requestNextRecordsIfNeeded() {
        if (loadingRecords || noMoreRecords)
            return;

        final long lastRecordId = getLastPlayRecordId();
        if (lastRecordId == 0)
            return;

        final int index = getRecordIndex(lastRecordId);
        synchronized (LOCK) {
            if (index == -1 || records.size() - index >= 20)
                return;
        }
        requestNextRecords();
    }

    /**
     * The new nanoTime stamp makes any older in-flight result stale; loadingRecords is set before
     * the task starts.
     */
    private void requestNextRecords() {
        long time = lastRecordTime;
        if (time == 0L)
            time = System.currentTimeMillis();

        loadingRecords = true;
        loadId = System.nanoTime();

        new ChatRecordsFeedTask(this,
                ChatRecordsFeedTask.createArguments(userId, loadId, time, null, Constants.REQUEST_RECORDS_COUNT, true)).execute();
    }

    private void onRecordsLoaded(RecordsPager records) {
        // Computed before the list is replaced, so a reset page or a page arriving into an empty
        // list counts as first and sends READY.
        final boolean firstPage = resetRecords || this.records == null || this.records.size() == 0;
        synchronized (LOCK) {
            if (this.records == null || resetRecords) {
                resetRecords = false;
                // An empty reset page does not mark the end; only an empty appended page does.
                this.noMoreRecords = false;
                this.records = new ArrayList<>();
            } else {
                this.noMoreRecords = records.getItems().length == 0;
            }
            this.records.addAll(Arrays.asList(records.getItems()));
            if (this.records.size() > 0) {
                // Advances the cursor to the oldest loaded record so the next request continues
                // from there.
                lastRecordTime = this.records.get(this.records.size() - 1).getCreatedAt();
            }
        }
        if (firstPage) {
            sendMessage(new RecordStateMessage(State.READY));
        } else {
            sendMessage(new RecordStateMessage(State.UPDATE));
        }
        preloadRecords();
    }

    /**
     * If the removed record was playing and another record now sits at its index, that record
     * plays. UPDATE is sent even when the id was not found.
     */
    private void remove(long recordId) {
        if (records == null)
            return;
        RecordPage nextRecord = null;
        synchronized (LOCK) {
            for (int index = 0; index < records.size(); index++) {
                if (records.get(index).getId() == recordId) {
                    records.remove(index);

                    // Checked after removal, so removing the last record never starts a follow-on
                    // record; isPlaying is tested before getPlayRecord is used.
                    if (index < records.size() && isPlaying() && playbackService.getPlayRecord().getId() == recordId) {
                        nextRecord = new RecordPage(records.get(index), index + 1 < records.size());
                    }
                    break;
                }
            }
        }
        if (nextRecord != null)
            play(nextRecord);
        sendMessage(new RecordStateMessage(State.UPDATE));
    }

    /**
     * Inserts at the head of the list; ignored before the first page arrives.
     */
    private void addRecord(Record record) {
        if (records == null)
            return;

        synchronized (LOCK) {
            records.add(0, record);
        }
        sendMessage(new RecordStateMessage(State.UPDATE));
    }

    public class UserChatBinder extends BaseRecordsBinder {
        /**
         * A repeated id is a no-op. Otherwise the user's state is cleared, but no load starts
         * here; refresh must follow.
         */
        public void setUser(long userId) {
            if (UserChatService.this.userId == userId)
                return;

            synchronized (LOCK) {
                UserChatService.this.userId = userId;
                loadId = 0L;
                lastPlayingRecordId = 0L;
                lastRecordTime = 0L;
                loadingRecords = false;
                records = null;
            }
        }

        @Override
        public void onUIActive() {
            super.onUIActive();
            refresh();
        }

        /**
         * Stops playback and this service, then starts MediaConnectService on the feed channel.
         */
        @Override
        public void onUIClose() {
            super.onUIClose();
            stopPlaying();
            stopSelf();
            final Intent intent = new Intent(UserChatService.this, MediaConnectService.class);
            intent.putExtra(MediaConnectService.EXTRA_CHANNEL_ID, MediaConnectService.FEED_CHANNEL_ID);
            startService(intent);
        }

        /**
         * True before the first page arrives and while any request is pending.
         */
        public boolean isLoading() {
            return records == null || loadingRecords;
        }

        public boolean isReady() {
            return records != null;
        }

        /**
         * The number of records before the current one; 0 when nothing was played or the record is
         * not listed.
         */
        public int getPreviousRecordsCount() {
            if (lastPlayingRecordId != 0L) {
                final int recordIndex = getRecordIndex(lastPlayingRecordId);
                if (recordIndex > 0)
                    return recordIndex;
            }
            return 0;
        }

        public int getNextRecordsCount() {
            if (lastPlayingRecordId != 0L) {
                final int recordIndex = getRecordIndex(lastPlayingRecordId);
                if (recordIndex >= 0)
                    return records.size() - (recordIndex + 1);
            }
            // When the current record is not in the list, every record counts as next; before the
            // first load there are none.
            return records != null ? records.size() : 0;
        }

        /**
         * Returns a copy made under LOCK, so callers can iterate it without holding the lock.
         */
        @NonNull
        public List<Record> getRecords() {
            if (records == null)
                return Collections.emptyList();
            synchronized (LOCK) {
                return new ArrayList<>(records);
            }
        }

        public boolean togglePlay(long recordId) {
            if (records == null)
                return false;

            return togglePlaying(recordId);
        }

        public void startPlay() {
            play();
        }

        public void stopPlay() {
            stopPlaying();
        }

        public void playPrevious() {
            moveAndPlayRecord(false);
        }

        public void playNext() {
            moveAndPlayRecord(true);
        }

        @Nullable
        public Record getCurrentRecord() {
            if (lastPlayingRecordId != 0L) {
                final int recordIndex = getRecordIndex(lastPlayingRecordId);
                if (recordIndex != -1)
                    return UserChatService.this.records.get(recordIndex);
            }
            return null;
        }

        /**
         * Returns 0 unless playback is active.
         */
        public long getPlayingRecordId() {
            if (playbackService == null || !UserChatService.this.isPlaying())
                return 0;
            final Record record = playbackService.getPlayRecord();
            return record != null ? record.getId() : 0L;
        }

        public void addCreatedRecord(Record record) {
            // Skipped while a reset load is pending, because that load replaces the whole list.
            if (loadingRecords && resetRecords) {
                return;
            }
            addRecord(record);
        }

        public void refresh() {
            // Ignored while a reset load is already in flight; a plain page load in flight is
            // superseded by the new loadId.
            if (loadingRecords && resetRecords)
                return;

            lastRecordTime = 0L;
            resetRecords = true;
            requestNextRecords();
        }

        /**
         * Requests only when idle and the list holds at least one full page; returns whether a
         * load is pending afterwards.
         */
        public boolean loadMore() {
            if (!loadingRecords && records != null && records.size() >= Constants.REQUEST_RECORDS_COUNT)
                requestNextRecords();

            return loadingRecords;
        }

        public void remove(long recordId) {
            UserChatService.this.remove(recordId);
        }
    }
}

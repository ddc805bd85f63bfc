/*
 * Keeps a queue of feed records for one user, loads pages of it with MainRecordsFeedTask in either
 * direction, and drives the inherited playbackService to play the current record and move on when
 * it completes. Each feed request gets a fresh loadId from System.nanoTime(), and onTaskFinished
 * drops any result whose id no longer matches, so only the latest request changes the queue.
 * resetRecords marks that the next loaded page replaces the queue; while it is set, readiness and
 * auto-advance are held back. The UI drives everything through MainBinder. A listener who has not
 * finished the tutorial starts on the TUTORIAL filter, which switches to the unfiltered feed once
 * its queue is played out.
 */
package com.drarafen.android.service;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pelderix.android.support.task.TaskLoaderResult;
import com.pelderix.android.util.DeviceUtils;
import com.pelderix.android.util.Logger;
import com.drarafen.android.App;
import com.drarafen.android.Constants;
import com.drarafen.android.Session;
import com.drarafen.android.loader.BaseTask;
import com.drarafen.android.loader.MainRecordsFeedTask;
import com.drarafen.android.loader.MainReportBrokenRecordTask;
import com.drarafen.android.loader.TaskResultListener;
import com.drarafen.android.model.FeedFilterType;
import com.drarafen.android.model.PreserveQueue;
import com.drarafen.android.model.Record;
import com.drarafen.android.model.RecordsPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainService extends BaseRecordsService implements TaskResultListener, Handler.Callback {

	private static final String LOG_TAG = "MainService";

	/**
	 * Results of moveToRecord; togglePlay and MainBinder.moveToRecord switch on them.
	 */
	private static final int MOVE_STATE_FAILED = 0;
	private static final int MOVE_STATE_NO_CHANGE = 1;
	private static final int MOVE_STATE_SUCCESS = 2;

	/**
	 * Message code for the delayed retry that onMainRecordsLoaded posts when the feed stops
	 * returning records.
	 */
	private static final int ID_MESSAGE_REQUEST_RECORDS = 100;

	/**
	 * Handler(Callback) binds to the looper of the thread that constructs the service, and its
	 * messages go to handleMessage below.
	 */
	private final Handler handler = new Handler(this);

	private PreloaderService preloaderService;

	private FeedFilterType filterType = null;

	/**
	 * Also the base for hasRecordsToPlay and every binder query; null until the first successful
	 * or failed feed load.
	 */
	private PreserveQueue<Record> records;
	/**
	 * createdAt of the last item of the latest descending page, used as the cursor for the next
	 * page; 0 means no page yet.
	 */
	private long lastRecordTime;
	/**
	 * createdAt of the earliest end of the feed known so far; requestPreviousRecordsIfNeeded stops
	 * once the first queued record has this time.
	 */
	private long firstRecordTime;
	private int lastRecordsPageCount;
	/**
	 * Identifies the one feed request whose result will be accepted.
	 */
	private long loadId;

	/**
	 * Blocks overlapping next/previous loads; refresh and filter changes ignore it and supersede
	 * the pending load through loadId.
	 */
	private boolean loadingRecords;
	private boolean resetRecords;

	/**
	 * Whether the current record should start by itself when ready, moved to or loaded; play
	 * actions set it, stopPlaying() clears it.
	 */
	private boolean autoplay = true;

	@Override
	public void onCreate() {
		super.onCreate();
		preloaderService = PreloaderService.getInstance();
		// null means unfiltered.
		filterType = PropertiesService.getInstance().isTutorialFeedListened(Session.getUserId()) ? null : FeedFilterType.TUTORIAL;
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);

		// Only these memory levels trim the queue; milder levels leave it untouched.
		if (level == TRIM_MEMORY_RUNNING_LOW || level == TRIM_MEMORY_RUNNING_CRITICAL || level == TRIM_MEMORY_COMPLETE) {
			if (records != null) {
				records.trimPrevious(1);
			}
		}
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return new MainBinder();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == ID_MESSAGE_REQUEST_RECORDS) {
			requestNextRecordsIfNeeded();
			return true;
		}

		return super.handleMessage(msg);
	}

	@Override
	public void onTaskFinished(BaseTask task, TaskLoaderResult result) {

		if (result.isSuccess()) {
			switch (task.getId()) {
				case MainRecordsFeedTask.ID:
					// A stale result from a superseded load is ignored without touching
					// loadingRecords, which still belongs to the newer request.
					if (loadId != ((MainRecordsFeedTask) task).getLoadId()) {
						return;
					}

					loadingRecords = false;
					onMainRecordsLoaded((RecordsPager) result.getData());
					break;

				// Successful broken-record reports are only counted in analytics.
				case MainReportBrokenRecordTask.ID:
					App.trackAnalyticsEvent("Playback", "Broken");
					break;
			}
		}
		else {
			if (task.getId() == MainRecordsFeedTask.ID) {
				if (loadId != ((MainRecordsFeedTask) task).getLoadId()) {
					return;
				}

				loadingRecords = false;

				// With no queue, or a reset pending, there is nothing to fall back on, so an empty
				// queue is installed and CRITICAL_ERROR is sent instead of ERROR; resetRecords
				// stays set, so isReady stays false.
				if (records == null || resetRecords) {
					records = new PreserveQueue<>(Constants.RECORDS_QUEUE_CAPACITY);
					sendMessage(new RecordStateMessage(State.CRITICAL_ERROR, task.getId(), task.getArguments(), result.getErrorMessage()));
					return;
				}
			}

			// Every other failure, including a failed broken-record report, reports a plain ERROR.
			sendMessage(new RecordStateMessage(State.ERROR, task.getId(), task.getArguments(), result.getErrorMessage()));
		}
	}

	private boolean startPlaying() {
		if (records == null || records.getCurrent() == null || playbackService == null) {
			return false;
		}

		// Playback is only for a logged-in user; otherwise the service stops itself.
		if (!Session.isLogged()) {
			stopSelf();
			return false;
		}

		autoplay = true;

		// Avoids restarting a record that is already playing, so repeated calls are harmless.
		if (playbackService.isPlaying() && records.getCurrent().equals(playbackService.getPlayRecord())) {
			return true;
		}

		App.trackAnalyticsEvent("Playback", "Play");

		// Preloading is requested only when a record follows the current one.
		boolean preload = records.getNextCount() > 0;
		return playbackService.play(getPlaybackSessionId(), records.getCurrent(), true, false, preload);
	}

	@Override
	protected void stopPlaying() {
		stopPlaying(false);
	}

	/**
	 * The argument is stored as the new autoplay: stopPlaying() passes false so later moves do not
	 * resume, while onMainRecordsLoaded passes the current value to keep it.
	 */
	protected void stopPlaying(boolean autoplay) {
		if (records == null || records.getCurrent() == null) {
			return;
		}

		super.stopPlaying();
		this.autoplay = autoplay;

		App.trackAnalyticsEvent("Playback", "Pause");
	}

	/**
	 * Finds the record by linear id search; NO_CHANGE when it is already current, FAILED when
	 * there is no queue or the id is absent.
	 */
	private int moveToRecord(long recordId) {
		if (records == null) {
			return MOVE_STATE_FAILED;
		}

		Record current = records.getCurrent();
		if (current != null && current.getId() == recordId) {
			return MOVE_STATE_NO_CHANGE;
		}

		for (int i = 0; i < records.size(); i++) {
			if (records.get(i).getId() == recordId) {
				records.setCurrent(i);
				sendMessage(new RecordStateMessage(State.RECORD_CHANGED));

				if (autoplay) {
					startPlaying();
				}

				return MOVE_STATE_SUCCESS;
			}
		}

		return MOVE_STATE_FAILED;
	}

	private boolean togglePlay(long recordId) {
		if (playbackService == null) {
			return false;
		}

		// Tapping the current record while it plays pauses it and returns false; any other
		// successful move ends in startPlaying.
		switch (moveToRecord(recordId)) {
			case MOVE_STATE_FAILED:
				return false;

			case MOVE_STATE_NO_CHANGE:
				if (playbackService.isPlaying()) {
					stopPlaying();
					return false;
				}
				break;
		}

		return startPlaying();
	}

	private void moveAndPlayRecord(boolean next) {
		if (records == null || playbackService == null) {
			return;
		}

		if (!Session.isLogged()) {
			stopSelf();
			return;
		}

		Record record = next ? records.getNext() : records.getPrevious();

		// The first attempt omits the preload flag that the retries pass.
		boolean playing = record != null && playbackService.play(getPlaybackSessionId(), record, true, false);
		// skip records that can't be played until one starts or the queue ends
		while (!playing && record != null) {
			Logger.warn(LOG_TAG, "<-- No player for record [" + records.getPosition() + "]: " + record);

			record = next ? records.getNext() : records.getPrevious();
			boolean preload = records.getNextCount() > 0;
			playing = record != null && playbackService.play(getPlaybackSessionId(), record, true, false, preload);
		}

		if (!playing) {
			return;
		}

		// Only after a successful start is autoplay restored and more records requested in the
		// direction of travel.
		autoplay = true;

		if (next) {
			App.trackAnalyticsEvent("Playback", "Next");
			requestNextRecordsIfNeeded();
		}
		else {
			App.trackAnalyticsEvent("Playback", "Previous");
			requestPreviousRecordsIfNeeded();
		}

		preloadRecords();
	}

	/**
	 * Hands records from two ahead of the current one to the preloader, stopping at the first
	 * empty slot; rejected records do not count, and since the check is added <= 5, up to six
	 * records are accepted.
	 */
	private void preloadRecords() {
		Record record;

		int added = 0;
		int offset = 2;
		while ((record = records.peek(offset)) != null && added <= 5) {
			if (preloaderService.add(record)) {
				added++;
			}

			offset++;
		}
	}

	@Override
	protected void onPlaybackError(long id, int error) {
		super.onPlaybackError(id, error);

		// Only system and unknown media errors are reported to the server as a broken record.
		if (error == Constants.MEDIA_ERROR_SYSTEM || error == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
			new MainReportBrokenRecordTask(this, MainReportBrokenRecordTask.createArguments(id)).execute();
		}
	}

	private void requestNextRecordsIfNeeded() {
		// Nothing is requested while a load is in flight or more than five records lie ahead; for
		// example, with six ahead the call returns at once.
		if (loadingRecords || records != null && records.getNextCount() > 5) {
			return;
		}

		// The tutorial feed is loaded once; no further pages follow it.
		if (filterType == FeedFilterType.TUTORIAL && records != null && records.size() > 0) {
			return;
		}

		long feedLastRecordTime = lastRecordTime != 0 ? lastRecordTime : System.currentTimeMillis();

		loadingRecords = true;
		// A new loadId invalidates any earlier request still running.
		loadId = System.nanoTime();

		sendMessage(new RecordStateMessage(State.LOADING));

		new MainRecordsFeedTask(this, MainRecordsFeedTask.createArguments(loadId, filterType, feedLastRecordTime, null,
				Constants.REQUEST_RECORDS_COUNT, true)).execute();
	}

	private void requestPreviousRecordsIfNeeded() {
		// Needs a non-empty queue with at most five records behind the current one.
		if (loadingRecords || records == null || records.getPreviousCount() > 5 || records.getAll().size() == 0) {
			return;
		}

		// The first record's createdAt is the cursor for the previous page, passed in the position
		// next to the null used by next-page loads.
		long time = records.getAll().get(0).getCreatedAt();
		if (time == firstRecordTime) {
			return;
		}

		loadingRecords = true;
		loadId = System.nanoTime();

		sendMessage(new RecordStateMessage(State.LOADING));

		new MainRecordsFeedTask(this, MainRecordsFeedTask.createArguments(loadId, filterType, null, time,
				Constants.REQUEST_RECORDS_COUNT, false)).execute();
	}

	private boolean changeRecordsFilter(FeedFilterType filter) {
		// Null-safe equality; choosing the active filter again loads nothing and returns false.
		if (filterType == null ? filter == null : filterType.equals(filter)) {
			return false;
		}

		filterType = filter;
		autoplay = true;

		loadingRecords = true;
		// The loaded page will replace the queue, and the new loadId makes any pending load stale.
		resetRecords = true;
		loadId = System.nanoTime();

		sendMessage(new RecordStateMessage(State.LOADING));

		new MainRecordsFeedTask(this, MainRecordsFeedTask.createArguments(loadId, filter, System.currentTimeMillis(), null,
				Constants.REQUEST_RECORDS_COUNT, true)).execute();

		return true;
	}

	/**
	 * Same reload as a filter change, but it keeps the filter and leaves autoplay as it is.
	 */
	private void refreshRecords() {
		loadingRecords = true;
		resetRecords = true;
		loadId = System.nanoTime();

		sendMessage(new RecordStateMessage(State.LOADING));

		new MainRecordsFeedTask(this, MainRecordsFeedTask.createArguments(loadId, filterType, System.currentTimeMillis(), null,
				Constants.REQUEST_RECORDS_COUNT, true)).execute();
	}

	@Override
	protected void onPlaybackServiceReady() {
		super.onPlaybackServiceReady();

		// Before the first load or during a reset, READY is left to onMainRecordsLoaded.
		if (records == null || resetRecords) {
			return;
		}

		sendMessage(new RecordStateMessage(State.READY));

		if (autoplay) {
			startPlaying();
		}
	}

	@Override
	protected void onPlaybackComplete(long id) {
		super.onPlaybackComplete(id);

		App.trackAnalyticsEvent("Playback", "Complete");

		requestNextRecordsIfNeeded();

		if (autoplay && !resetRecords) {
			moveAndPlayRecord(true);
		}

		// Any completion on the tutorial feed marks it listened; once nothing is left ahead and
		// nothing plays, the unfiltered feed is loaded.
		if (filterType == FeedFilterType.TUTORIAL) {
			PropertiesService.getInstance().setTutorialFeedListened(Session.getUserId(), true);

			if (autoplay && !resetRecords && records.getNextCount() == 0 && !playbackService.isPlaying()) {
				changeRecordsFilter(null);
			}
		}
	}

	@Override
	protected boolean hasRecordsToPlay() {
		return records != null && records.size() > 0;
	}

	private void onMainRecordsLoaded(RecordsPager pager) {

		if (records == null) {
			records = new PreserveQueue<>(Constants.RECORDS_QUEUE_CAPACITY);
		}

		if (resetRecords) {
			resetRecords = false;
			records.reset();
		}

		// No current record means a first load or a reset, which is handled as a fresh start
		// below.
		boolean autoplayRecords = records.getCurrent() == null;

		ArrayList<Record> recordsItems = new ArrayList<>(60);
		Collections.addAll(recordsItems, pager.getItems());

		int prevPageCount = lastRecordsPageCount;
		lastRecordsPageCount = recordsItems.size();

		if (lastRecordsPageCount > 0) {
			// Descending pages go to the end; the first page ever also fixes firstRecordTime, and
			// every one moves the lastRecordTime cursor to its final item.
			if (pager.getPage().isOrderDesc()) {
				if (records.getAll().size() == 0) {
					firstRecordTime = recordsItems.get(0).getCreatedAt();
				}

				records.addToEnd(recordsItems);
				lastRecordTime = recordsItems.get(recordsItems.size() - 1).getCreatedAt();
			}
			else {
				// Ascending pages are reversed to match the queue's order before going to the
				// front, and firstRecordTime keeps the larger of the two times.
				Collections.reverse(recordsItems);
				firstRecordTime = Math.max(firstRecordTime, recordsItems.get(0).getCreatedAt());

				records.addToStart(recordsItems);
			}
		}
		else {
			if (!pager.getPage().isOrderDesc()) {
				// An empty ascending page stores its after value, which
				// requestPreviousRecordsIfNeeded compares with the first record's time.
				firstRecordTime = pager.getPage().getAfter();
			}
		}

		if (autoplayRecords) {
			startService(mediaConnectIntent);

			// Stopping with the current autoplay value keeps the user's choice while the fresh
			// queue takes over.
			if (isPlaying()) {
				stopPlaying(autoplay);
			}

			if (records.getCurrent() != null && autoplay && playbackService != null && !playbackService.isPlaying()) {
				startPlaying();
			}

			preloadRecords();

			sendMessage(new RecordStateMessage(State.READY));
		}
		else {
			sendMessage(new RecordStateMessage(State.UPDATE));
		}

		// Retries five seconds later only when a non-empty page is followed by an empty one; for
		// example, 20 then 0 schedules one retry, while 0 then 0 schedules none.
		if (prevPageCount != 0 && lastRecordsPageCount == 0 && !resetRecords) {
			handler.sendEmptyMessageDelayed(ID_MESSAGE_REQUEST_RECORDS, 5000L);
		}
	}

	@Override
	protected String getNotificationChannelId() {
		return MediaConnectService.FEED_CHANNEL_ID;
	}

	@Override
	protected int getPlaybackSessionId() {
		// used to identify the playback session
		return Constants.SESSION_ID_MAIN_SERVICE;
	}

	public class MainBinder extends BaseRecordsService.BaseRecordsBinder {

		@Override
		public void onUIClose() {
			super.onUIClose();

			// When the feed channel may not show notifications, closing the UI pauses playback, or
			// stops the media connect service if nothing plays.
			if (!isNotificationsAllowed(getNotificationChannelId())) {
				if (MainService.this.isPlaying()) {
					stopPlaying();
				}
				else {
					stopService(mediaConnectIntent);
				}
			}
		}

		public void onLoadReady() {
			// The first load of a new session starts playing by itself.
			if (records == null) {
				autoplay = true;
			}

			requestNextRecordsIfNeeded();
		}

		public boolean canStartPlay() {
			return playbackService != null && !playbackService.isPlaying();
		}

		public boolean isInit() {
			return records != null;
		}

		/**
		 * Unlike isInit, this is false while a reset load is pending or before the playback
		 * service is connected.
		 */
		public boolean isReady() {
			return records != null && !resetRecords && playbackService != null;
		}

		@NonNull
		public List<Record> getAllRecords() {
			return records != null ? records.getAll() : Collections.<Record>emptyList();
		}

		@Nullable
		public Record findRecord(long recordId) {
			if (records != null) {
				// Looks at the previous, current and next records first, then scans the whole
				// queue.
				for (int offset = -1; offset < 2; offset++) {
					Record record = records.peek(offset);
					if (record != null && record.getId() == recordId) {
						return record;
					}
				}

				for (Record record : records.getAll()) {
					if (record.getId() == recordId) {
						return record;
					}
				}
			}

			return null;
		}

		@Nullable
		public Record getCurrentRecord() {
			return records != null ? records.getCurrent() : null;
		}

		public int getNextRecordsCount() {
			return records != null ? records.getNextCount() : 0;
		}

		public int getPreviousRecordsCount() {
			return records != null ? records.getPreviousCount() : 0;
		}

		public void startPlay() {
			MainService.this.startPlaying();
			// More records are requested only when the device is online.
			if (DeviceUtils.isInternetAvailable(MainService.this)) {
				requestNextRecordsIfNeeded();
			}
		}

		public void stopPlay() {
			MainService.this.stopPlaying();
		}

		public boolean togglePlay(long recordId) {
			return MainService.this.togglePlay(recordId);
		}

		public void playNext() {
			moveAndPlayRecord(true);
		}

		public void playPrevious() {
			moveAndPlayRecord(false);
		}

		public void resumePlay() {
			autoplay = true;

			if (playbackService != null) {
				playbackService.resume();
			}
		}

		public void moveToRecord(long recordId) {

			// Whether something was playing is read before the move, so a successful move restarts
			// playback only for a listener who was already listening.
			boolean playing = isPlaying();

			switch (MainService.this.moveToRecord(recordId)) {
				case MOVE_STATE_FAILED:
					return;

				case MOVE_STATE_SUCCESS:
					if (playing) {
						startPlay();
						preloadRecords();
					}
					break;
			}

			if (DeviceUtils.isInternetAvailable(MainService.this)) {
				requestNextRecordsIfNeeded();
			}
		}

		public void removeCurrent() {
			if (records != null && records.getCurrent() != null) {
				records.remove(records.getPosition());
			}
		}

		public void removeByUser(long userId) {
			if (records == null) {
				return;
			}

			// Walks backwards so removals do not shift the indices still to be checked.
			for (int i = records.size() - 1; i >= 0; i--) {
				if (records.get(i).getUser().getId() == userId) {
					records.remove(i);
				}
			}
		}

		@Nullable
		public FeedFilterType getFilterType() {
			return filterType;
		}

		public boolean setFilter(FeedFilterType filter) {
			return changeRecordsFilter(filter);
		}

		public void resetFilter() {
			// Neither the unfiltered feed nor the tutorial can be reset away from here.
			if (filterType == null || filterType == FeedFilterType.TUTORIAL) {
				return;
			}

			changeRecordsFilter(null);
		}

		public void refresh() {
			// A pending reset load is not started twice, while a plain next or previous load does
			// not block a refresh.
			if (loadingRecords && resetRecords) {
				return;
			}

			refreshRecords();
		}
	}
}

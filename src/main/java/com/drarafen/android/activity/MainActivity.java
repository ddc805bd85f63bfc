/*
 * Runs the main screen, which shows a feed fragment, a left drawer with the signed-in user's
 * counts and a right drawer of feed filters. onCreate binds the views, starts MainService,
 * restores whether the toolbars are shown and then checks Google Play services. That check leads
 * to the location permission request, which is followed by the record-audio request; once location
 * is allowed, low-power fused location fixes are posted on the event bus. Touches pass through a
 * gesture detector, so a double tap shows or hides both toolbars and an upward fling opens the
 * chat screen. Recordings come back through onActivityResult and are handed to the fragment to
 * upload.
 */
package com.drarafen.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.fragment.RetryDialogFragment;
import com.pelderix.android.support.widget.BlockEventsTouchListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.drarafen.android.App;
import com.drarafen.android.Constants;
import com.drarafen.android.R;
import com.drarafen.android.Session;
import com.drarafen.android.event.LocationUpdateEvent;
import com.drarafen.android.event.UserUpdateEvent;
import com.drarafen.android.fragment.MainContentFragment;
import com.drarafen.android.model.AudioEffectType;
import com.drarafen.android.model.FeedFilterType;
import com.drarafen.android.model.User;
import com.drarafen.android.model.UserStats;
import com.drarafen.android.service.MainService;
import com.drarafen.android.service.MediaConnectService;
import com.drarafen.android.service.PlaybackService;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

	/**
	 * Request codes shared by onActivityResult, the EasyPermissions callbacks and
	 * AppSettingsDialog; each must stay distinct because the handlers switch on them.
	 */
	private static final int ID_REQUEST_GOOGLE_SERVICES = 11;
	private static final int ID_REQUEST_LOCATION_PERMISSION = 12;
	private static final int ID_REQUEST_ENABLE_LOCATION_PERMISSION = 13;
	private static final int ID_REQUEST_RECORDING = 14;
	public static final int ID_REQUEST_RECORD_PERMISSION = 15;
	private static final int ID_REQUEST_RECORD_ENABLE_PERMISSION = 16;
	/**
	 * Toolbar show and hide animation length in milliseconds, used by both toolbar animators so
	 * they finish together.
	 */
	private static final int TOOLBAR_ANIMATE_DURATION = 300;

	@BindView(R.id.main_drawer)
	DrawerLayout drawerView;

	@BindView(R.id.main_navigation_profile_pic)
	ImageView picView;

	@BindView(R.id.main_navigation_followers_count)
	TextView followersCountView;

	@BindView(R.id.main_navigation_followings_count)
	TextView followingsCountView;

	@BindView(R.id.main_navigation_records_count)
	TextView recordsCountView;

	@BindView(R.id.main_navigation_likes_count)
	TextView likesCountView;

	@BindView(R.id.main_navigation_redrops_count)
	TextView redropsCountView;

	@BindView(R.id.main_navigation_listens_count)
	TextView listensCountView;

	@BindView(R.id.main_navigation_fans_count)
	TextView fansCountView;

	/**
	 * Its selected state marks whether any feed filter is active.
	 */
	@BindView(R.id.main_menu_filter)
	View filterMenuView;

	/**
	 * Its margins equal the toolbar heights while the toolbars are shown, so the content is not
	 * covered, and drop to zero while they are hidden.
	 */
	@BindView(R.id.main_content_root)
	SwipeRefreshLayout contentRootView;

	@BindView(R.id.main_top_toolbar)
	View topToolbarView;

	@BindView(R.id.main_bottom_toolbar)
	View bottomToolbarView;

	/**
	 * Each view's tag holds the name of a FeedFilterType constant: onFilterClick parses it with
	 * valueOf and filterTypeSetter compares it to name(), so a tag must match the enum name
	 * exactly.
	 */
	@BindViews({ R.id.main_filters_recent, R.id.main_filters_location, R.id.main_filters_popular, R.id.main_filters_random, R.id.main_filters_fans,
			R.id.main_filters_played, R.id.main_filters_followed, R.id.main_filters_audio, R.id.main_filters_tutorial })
	List<View> feedFilterViews;

	private MainContentFragment contentFragment;
	private FusedLocationProviderClient locationClient;
	/**
	 * Most recent fix; null until the first location callback. getLocationUpdateEvent hands it to
	 * new subscribers.
	 */
	private Location lastLocation;
	/**
	 * Set while updates are registered, so requestLocationUpdates runs at most once until onPause
	 * removes the updates.
	 */
	private boolean locationUpdatesInit = false;
	/**
	 * Starts false, so the toolbars are hidden on first launch; it is saved and restored across
	 * recreation.
	 */
	private boolean toolbarsVisible = false;
	private GestureDetector gestureDetector;

	/**
	 * Takes the last entry of getLocations() when the list has any, otherwise keeps
	 * getLastLocation(), and posts an event for every non-null result.
	 */
	private LocationCallback locationCallback = new LocationCallback() {
		@Override
		public void onLocationResult(LocationResult result) {
			if (result != null) {
				lastLocation = result.getLastLocation();
				if (result.getLocations().size() > 0) {
					lastLocation = result.getLocations().get(result.getLocations().size() - 1);
				}
				EventBus.getInstance().post(new LocationUpdateEvent(lastLocation));
			}
		}
	};

	/**
	 * Puts the views in their resting state after a toggle, or directly at creation. Hidden
	 * toolbars move off screen by their own height and the content margins go to zero; for
	 * example, a 56px top toolbar gets translationY -56. The fragment is told whether the layout
	 * is now full screen.
	 */
	private final Runnable toolbarAnimationFinalizer = new Runnable() {
		@Override
		public void run() {
			if (topToolbarView != null) {
				((ViewGroup.MarginLayoutParams) contentRootView.getLayoutParams()).setMargins(0, toolbarsVisible ? topToolbarView.getMeasuredHeight() : 0, 0,
						toolbarsVisible ? bottomToolbarView.getMeasuredHeight() : 0);

				topToolbarView.setTranslationY(toolbarsVisible ? 0 : -topToolbarView.getMeasuredHeight());
				bottomToolbarView.setTranslationY(toolbarsVisible ? 0 : bottomToolbarView.getMeasuredHeight());
				contentFragment.refreshLayout(!toolbarsVisible);
			}
		}
	};

	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent event) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// An upward fling: horizontal drift under 50px and the start more than 100px below the
			// end. For example, (200,900) to (220,700) gives dx 20 and dy 200, which opens chat.
			// It returns false so the fling is not reported as handled.
			if (Math.abs(e1.getX() - e2.getX()) < 50 && e1.getY() - e2.getY() > 100) {
				startActivity(new Intent(MainActivity.this, MyChatActivity.class));
			}
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Toggles only when neither drawer is open; both branches return true, so every double
			// tap counts as handled.
			if (!drawerView.isDrawerOpen(Gravity.START) && !drawerView.isDrawerOpen(Gravity.END)) {
				toolbarsVisible = !toolbarsVisible;

				topToolbarView.clearAnimation();
				bottomToolbarView.clearAnimation();

				((ViewGroup.MarginLayoutParams) contentRootView.getLayoutParams()).setMargins(0, 0, 0, 0);

				topToolbarView.animate()
						.alpha(toolbarsVisible ? 1.0f : 0.0f)
						.translationY(toolbarsVisible ? 0 : -topToolbarView.getMeasuredHeight())
						.setDuration(TOOLBAR_ANIMATE_DURATION)
						.withEndAction(toolbarAnimationFinalizer)
						.start();

				bottomToolbarView.animate()
						.alpha(toolbarsVisible ? 1.0f : 0.0f)
						.translationY(toolbarsVisible ? 0 : bottomToolbarView.getMeasuredHeight())
						.setDuration(TOOLBAR_ANIMATE_DURATION)
						.start();

				return true;
			}
			return true;
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read back in onCreate.
		outState.putBoolean("toolbarsVisible", toolbarsVisible);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ButterKnife.bind(this);

		// MainService is stopped in onPause, when the activity finishes with nothing playing, and
		// in onDestroy, when no user is logged in.
		startService(new Intent(this, MainService.class));

		findViewById(R.id.main_navigation_content).setOnTouchListener(new BlockEventsTouchListener());
		findViewById(R.id.main_filters_content).setOnTouchListener(new BlockEventsTouchListener());

		// On API 20 and above the insets listener simply passes the insets to the view's own
		// handling.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			findViewById(R.id.main_root).setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				@Override
				@RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					return v.onApplyWindowInsets(insets);
				}
			});
		}

		// Reuses the fragment the FragmentManager restored under the tag "content" after
		// recreation; only when none exists is a new one added, so fragments never stack.
		contentFragment = (MainContentFragment) getSupportFragmentManager().findFragmentByTag("content");
		if (contentFragment == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.main_content, contentFragment = new MainContentFragment(), "content").commit();
		}

		contentRootView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				contentFragment.refreshRecords();
			}
		});

		if (savedInstanceState != null) {
			toolbarsVisible = savedInstanceState.getBoolean("toolbarsVisible");
		}
		// measure(0, 0) measures with an unspecified spec, so getMeasuredHeight is valid before
		// the first layout pass. The finalizer needs those heights to place the toolbars and set
		// the margins without animating.
		contentFragment.refreshLayout(!toolbarsVisible);
		topToolbarView.measure(0, 0);
		bottomToolbarView.measure(0, 0);
		topToolbarView.setAlpha(toolbarsVisible ? 1.0f : 0.0f);
		bottomToolbarView.setAlpha(toolbarsVisible ? 1.0f : 0.0f);
		toolbarAnimationFinalizer.run();

		// The client must exist before checkGoogleServices, which can call initLocationServices
		// directly on pre-M devices.
		locationClient = LocationServices.getFusedLocationProviderClient(this);
		checkGoogleServices(true);
		gestureDetector = new GestureDetector(this, gestureListener);
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Re-highlights the filter drawer from the fragment's current filter each time the
		// fragments resume.
		onFeedFilterSelected(contentFragment.getFilterType());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event goes to the detector and is still dispatched normally; the result is true if
		// either handled it.
		boolean gestureProcessed = gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) || gestureProcessed;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fills the drawer from the session user before registering on the bus. Registering here
		// and unregistering in onPause limits event delivery to the foreground.
		User currentUser = Session.getUser();
		if (currentUser != null) {
			onUserUpdate(new UserUpdateEvent(currentUser));
		}
		EventBus.register(this);
		App.trackAnalyticsEvent("General", "AppOpened");
		// Restarts location updates that onPause removed, but only if permission is already held.
		if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			initLocationServices();
		}
	}

	@Override
	protected void onPause() {
		// Stops MainService only when finishing with no record playing, so ongoing playback keeps
		// its service.
		if (isFinishing() && contentFragment != null && !contentFragment.isPlayingRecord()) {
			stopService(new Intent(this, MainService.class));
		}
		super.onPause();
		EventBus.unregister(this);
		if (locationUpdatesInit) {
			// Clears the flag with the removal so the next initLocationServices call requests
			// updates again.
			locationUpdatesInit = false;
			locationClient.removeLocationUpdates(locationCallback);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishing()) {
			App.trackAnalyticsEvent("General", "AppClosed");
		}
		// After sign-out clears the session user and finishes, this stops all three services.
		if (!Session.isLogged()) {
			stopService(new Intent(this, MainService.class));
			stopService(new Intent(this, PlaybackService.class));
			stopService(new Intent(this, MediaConnectService.class));
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Both launch paths tell the fragment it is being navigated away from before the new
		// activity starts.
		if (contentFragment != null) {
			contentFragment.onNavigateNewActivity();
		}
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, @Nullable Bundle options) {
		if (contentFragment != null) {
			contentFragment.onNavigateNewActivity();
		}
		super.startActivityFromFragment(fragment, intent, requestCode, options);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ID_REQUEST_GOOGLE_SERVICES:
			// Rechecks after the Play services error dialog without showing it again, so a failed
			// check does not reopen the dialog in a loop.
			checkGoogleServices(false);
			break;
		case ID_REQUEST_ENABLE_LOCATION_PERMISSION:
			// Back from app settings for location: start updates if access was allowed there, then
			// continue the chain by asking for audio access.
			if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				initLocationServices();
			}
			if (!EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
				EasyPermissions.requestPermissions(this, getString(R.string.permissions_recording), ID_REQUEST_RECORD_PERMISSION, Manifest.permission.RECORD_AUDIO);
			}
			break;
		case ID_REQUEST_RECORDING:
			if (resultCode == RESULT_OK) {
				// The fragment is looked up again by tag. Missing extras fall back to length 0 and
				// ForAdmin false, and data is read only on RESULT_OK.
				MainContentFragment contentFragment = (MainContentFragment) getSupportFragmentManager().findFragmentByTag("content");
				if (contentFragment != null) {
					contentFragment.uploadRecord((File) data.getSerializableExtra("RecordFile"), (AudioEffectType) data.getSerializableExtra("AudioFilter"),
							data.getStringExtra("RecordType"), data.getLongExtra("RecordLength", 0), data.getBooleanExtra("ForAdmin", false));
				}
			}
			break;
		case ID_REQUEST_RECORD_ENABLE_PERMISSION:
			// Back from app settings for audio: the fragment is notified only if access was
			// allowed there.
			if (contentFragment != null && EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
				contentFragment.onPermissionsChanged();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// EasyPermissions parses the results and calls onPermissionsGranted or onPermissionsDenied
		// on this activity.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// A location grant starts updates and then asks for audio, so the two prompts appear one
		// after the other.
		if (requestCode == ID_REQUEST_LOCATION_PERMISSION) {
			initLocationServices();
			if (!EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
				EasyPermissions.requestPermissions(this, getString(R.string.permissions_recording), ID_REQUEST_RECORD_PERMISSION, Manifest.permission.RECORD_AUDIO);
			}
		} else if (requestCode == ID_REQUEST_RECORD_PERMISSION && contentFragment != null) {
			contentFragment.onPermissionsChanged();
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// A permanent location denial opens app settings, whose result returns under
		// ID_REQUEST_ENABLE_LOCATION_PERMISSION and then asks for audio. A plain denial goes
		// straight on to the audio request.
		if (requestCode == ID_REQUEST_LOCATION_PERMISSION) {
			if (EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				new AppSettingsDialog.Builder(this)
						.setRequestCode(ID_REQUEST_ENABLE_LOCATION_PERMISSION)
						.setRationale(getString(R.string.permissions_location))
						.setPositiveButton(R.string.dialog_button_yes)
						.setNegativeButton(R.string.dialog_button_cancel)
						.build()
						.show();
			} else if (!EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
				EasyPermissions.requestPermissions(this, getString(R.string.permissions_recording), ID_REQUEST_RECORD_PERMISSION, Manifest.permission.RECORD_AUDIO);
			}
		} else if (requestCode == ID_REQUEST_RECORD_PERMISSION) {
			// A permanent audio denial opens app settings; a plain audio denial does nothing.
			if (EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.RECORD_AUDIO)) {
				new AppSettingsDialog.Builder(this)
						.setRequestCode(ID_REQUEST_RECORD_ENABLE_PERMISSION)
						.setRationale(R.string.permissions_recording)
						.setPositiveButton(R.string.dialog_button_yes)
						.setNegativeButton(R.string.dialog_button_cancel)
						.build()
						.show();
			}
		}
	}

	/**
	 * Otto calls this when a subscriber registers, giving it the latest fix at once; the location
	 * is null before the first fix.
	 */
	@Produce
	public LocationUpdateEvent getLocationUpdateEvent() {
		return new LocationUpdateEvent(lastLocation);
	}

	@Subscribe
	public void onUserUpdate(UserUpdateEvent event) {
		User currentUser = event.getUser();
		ImageLoader.getInstance().displayImage(currentUser.getImageUrl(), picView);
		UserStats stats = currentUser.getStats();
		followersCountView.setText(Integer.toString(stats.getFollowersCount()));
		followingsCountView.setText(Integer.toString(stats.getFollowedsCount()));
		recordsCountView.setText(Integer.toString(stats.getMicsCount()));
		likesCountView.setText(Integer.toString(stats.getLikesCount()));
		redropsCountView.setText(Integer.toString(stats.getRedropsCount()));
		listensCountView.setText(Integer.toString(stats.getListenCount()));
		fansCountView.setText(Integer.toString(stats.getFannedCount()));
	}

	/**
	 * Highlights the view whose tag names filterType; null clears every filter view and the filter
	 * menu highlight.
	 */
	public void onFeedFilterSelected(FeedFilterType filterType) {
		ButterKnife.apply(feedFilterViews, filterTypeSetter, filterType);
		filterMenuView.setSelected(filterType != null);
	}

	@OnClick(R.id.main_menu_navigation)
	public void onMenuNavigationClick() {
		drawerView.openDrawer(Gravity.START);
	}

	@OnClick(R.id.main_menu_filter)
	public void onMenuFilterClick() {
		drawerView.openDrawer(Gravity.END);
	}

	@OnClick(R.id.main_menu_search)
	public void onMenuSearchClick() {
		startActivity(new Intent(this, SearchActivity.class));
	}

	@OnClick(2131296447)
	public void onNavigationFollowersClick() {
		App.trackAnalyticsEvent("SideBar", "Followers");
		openMyChannel(MyChannelActivity.TAB_FOLLOWERS);
	}

	/**
	 * Several views share each handler, so any of them opens the same channel tab.
	 */
	@OnClick({ 2131296449, 2131296438 })
	public void onNavigationFollowingsClick(View view) {
		App.trackAnalyticsEvent("SideBar", "Followings");
		openMyChannel(MyChannelActivity.TAB_FOLLOWINGS);
	}

	@OnClick({ 2131296457, 2131296463, 2131296442, 2131296455 })
	public void onNavigationRecordsClick(View view) {
		App.trackAnalyticsEvent("SideBar", "Recordings");
		openMyChannel(MyChannelActivity.TAB_RECORDS);
	}

	@OnClick(2131296451)
	public void onNavigationLikesClick() {
	}

	@OnClick(2131296459)
	public void onNavigationRedropsClick() {
	}

	@OnClick(2131296453)
	public void onNavigationListensClick() {
	}

	@OnClick(2131296444)
	public void onNavigationFansClick() {
		App.trackAnalyticsEvent("SideBar", "Fans");
		openMyChannel(MyChannelActivity.TAB_FANS);
	}

	@OnClick(R.id.main_navigation_record)
	public void onNavigationRecordClick() {
		App.trackAnalyticsEvent("SideBar", "RecordTip");
		// The drawer's record entry always starts a recording with ForAdmin set to true.
		startRecording(true);
		drawerView.closeDrawer(Gravity.START);
	}

	/**
	 * Playback stops before leaving. Both recording entry points use ID_REQUEST_RECORDING, so
	 * their results arrive in the same onActivityResult case.
	 */
	public void startRecordingWithFilter() {
		if (contentFragment != null) {
			contentFragment.stopPlayback();
		}
		startActivityForResult(new Intent(this, SelectAudioFilterActivity.class), ID_REQUEST_RECORDING);
	}

	public void startRecording(boolean forAdmin) {
		if (contentFragment != null) {
			contentFragment.stopPlayback();
		}
		// onActivityResult reads ForAdmin from the intent the recording screen returns, not from
		// this one.
		Intent intent = new Intent(this, RecordingActivity.class);
		intent.putExtra("ForAdmin", forAdmin);
		startActivityForResult(intent, ID_REQUEST_RECORDING);
	}

	@OnClick(R.id.main_navigation_feedback)
	public void onNavigationFeedbackClick() {
		App.trackAnalyticsEvent("SideBar", "GiveFeedback");
		// Any failure to open a mail app, such as ActivityNotFoundException, is shown as a toast
		// with the exception message; the drawer closes either way.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setType("message/rfc822");
			intent.setData(Uri.parse(String.format("mailto:%1$s?subject=%2$s", getString(R.string.config_feedback_email), getString(R.string.main_navigation_feedback_subject))));
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		drawerView.closeDrawer(Gravity.START);
	}

	@OnClick(R.id.main_navigation_share)
	public void onNavigationShareClick() {
		App.trackAnalyticsEvent("SideBar", "Share");
		// The link is built from this app's package name; AUTOMATIC mode lets the Facebook SDK
		// choose how to show the share dialog.
		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()))
				.setQuote(getString(R.string.main_navigation_share_message))
				.build();
		ShareDialog dialog = new ShareDialog(this);
		dialog.show(content, ShareDialog.Mode.AUTOMATIC);
		drawerView.closeDrawer(Gravity.START);
	}

	@OnClick(R.id.main_navigation_sign_out)
	public void onNavigationSignOutClick() {
		App.trackAnalyticsEvent("SideBar", "SignOut");
		// The event id must match the one checked in onRetryDialog. "No" is the proceed button and
		// "Yes" the retry button, so confirming sign-out arrives as a retry event.
		RetryDialogFragment.Builder builder = new RetryDialogFragment.Builder()
				.setEventId(Constants.ID_DIALOG_MAIN_SIGN_OUT)
				.setTitle(getString(R.string.main_navigation_sign_out_title))
				.setMessage(getString(R.string.main_navigation_sign_out_message));
		builder.setProceedButton(getString(R.string.dialog_button_no));
		builder.setRetryButton(getString(R.string.dialog_button_yes));
		builder.create().show(getSupportFragmentManager(), "signOut");
		drawerView.closeDrawer(Gravity.START);
	}

	@OnClick({
			R.id.main_filters_recent, R.id.main_filters_location, R.id.main_filters_popular, R.id.main_filters_random, R.id.main_filters_fans, R.id.main_filters_played,
			R.id.main_filters_followed, R.id.main_filters_audio, R.id.main_filters_tutorial
	})
	public void onFilterClick(View view) {
		// Clicking the already selected filter clears it to null; otherwise the tag is parsed. For
		// example, an unselected view tagged "POPULAR" gives POPULAR, and a second click gives
		// null, which is tracked as "Default".
		FeedFilterType filterType = view.isSelected() ? null : FeedFilterType.valueOf((String) view.getTag());
		// Tracking, highlighting and closing the drawer happen only when the fragment accepts the
		// change; otherwise the drawer stays open and the highlights are unchanged.
		if (contentFragment.setFilterType(filterType)) {
			if (filterType == null) {
				App.trackAnalyticsEvent("Filters", "Default");
			} else {
				// Some labels differ from the enum names, for example LOCATION is tracked as
				// "Distance"; a constant missing here tracks nothing.
				switch (filterType) {
				case RECENT:
					App.trackAnalyticsEvent("Filters", "Recent");
					break;
				case LOCATION:
					App.trackAnalyticsEvent("Filters", "Distance");
					break;
				case POPULAR:
					App.trackAnalyticsEvent("Filters", "Popular");
					break;
				case RANDOM:
					App.trackAnalyticsEvent("Filters", "Random");
					break;
				case FANS:
					App.trackAnalyticsEvent("Filters", "Fan");
					break;
				case PLAYED:
					App.trackAnalyticsEvent("Filters", "Plays");
					break;
				case FOLLOWED:
					App.trackAnalyticsEvent("Filters", "Follows");
					break;
				case AUDIO:
					App.trackAnalyticsEvent("Filters", "Audio");
					break;
				case TUTORIAL:
					App.trackAnalyticsEvent("Filters", "Tutorial");
					break;
				}
			}
			ButterKnife.apply(feedFilterViews, filterTypeSetter, filterType);
			filterMenuView.setSelected(filterType != null);
			drawerView.closeDrawer(Gravity.END);
		}
	}

	@Subscribe
	public void onRetryDialog(DialogRetryEvent event) {
		if (event.match(this, Constants.ID_DIALOG_MAIN_SIGN_OUT)) {
			// Stops playback and clears the session user, then finishes before starting sign-in;
			// onDestroy then sees no logged-in user and stops the services.
			if (contentFragment != null) {
				contentFragment.stopPlayback();
			}
			Session.setUser(null);
			finish();
			startActivity(new Intent(this, SignInActivity.class));
		}
	}

	public void setRecordsRefreshing(boolean pending) {
		// Shows or hides the spinner of the swipe container whose refresh listener, set in
		// onCreate, reloads records.
		contentRootView.setRefreshing(pending);
	}

	private void checkGoogleServices(boolean requestPermission) {
		GoogleApiAvailability googleAvailability = GoogleApiAvailability.getInstance();
		int status = googleAvailability.isGooglePlayServicesAvailable(this);
		// When requestPermission is true, at startup, a failure shows Google's error dialog; when
		// it is false, after returning from that dialog, a failure leaves location off without
		// prompting.
		if (status != ConnectionResult.SUCCESS) {
			if (requestPermission) {
				googleAvailability.showErrorDialogFragment(this, status, ID_REQUEST_GOOGLE_SERVICES);
			}
		} else {
			// Below Android M, permissions are granted at install, so updates start directly; from
			// M on, the runtime request leads to the permission callbacks.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				initLocationServices();
			} else {
				EasyPermissions.requestPermissions(this, getString(R.string.permissions_location), ID_REQUEST_LOCATION_PERMISSION, Manifest.permission.ACCESS_COARSE_LOCATION);
			}
		}
	}

	@SuppressLint("MissingPermission")
	private void initLocationServices() {
		// The guard makes repeated calls from onResume, the permission callbacks and
		// onActivityResult harmless.
		if (locationUpdatesInit) {
			return;
		}
		locationUpdatesInit = true;
		LocationRequest locationRequest = new LocationRequest();
		// Low-power updates about every 60 s, never faster than every 10 s. With a null looper,
		// callbacks run on the calling thread's looper.
		locationRequest.setInterval(60000L);
		locationRequest.setFastestInterval(10000L);
		locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
		locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
	}

	private void openMyChannel(int tabIndex) {
		Intent intent = new Intent(this, MyChannelActivity.class);
		// The chosen tab index goes to MyChannelActivity as the "Tab" extra, and the drawer closes
		// afterwards.
		intent.putExtra("Tab", tabIndex);
		startActivity(intent);
		drawerView.closeDrawer(Gravity.START);
	}

	private ButterKnife.Setter<View, FeedFilterType> filterTypeSetter = new ButterKnife.Setter<View, FeedFilterType>() {
		@Override
		public void set(@NonNull View view, FeedFilterType value, int index) {
			// A view is selected only when value is non-null and its name equals the view's tag,
			// so null deselects every view; the index is unused.
			view.setSelected(value != null && value.name().equals(view.getTag()));
		}
	};

}

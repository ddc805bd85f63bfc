/*
 * Binds MainActivity's views and click handlers from a root view, and later releases them. The
 * constructor looks up each required view, stores it on the activity's fields and attaches
 * debouncing click listeners that forward to the activity's handler methods. Every view that gets
 * a listener is also kept in a private field here. unbind() may be called at most once after
 * binding: it clears the activity's view fields, removes each stored listener and drops the stored
 * views. The activity's fields and handler methods are written to directly, so they must be
 * reachable from this package.
 */
package com.drarafen.android.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarafen.android.R;

/**
 * Implements ButterKnife's Unbinder so the activity can hold this object and call unbind() when
 * its views should be released; an instance can be unbound only once.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. It is set in the constructor and nulled by unbind(), which uses that
   * null to detect a second call.
   */
  private MainActivity target;

  /**
   * This field and the ones below each hold a view that received a click listener, so unbind() can
   * remove exactly those listeners. Views that only fill a field on the activity are not kept
   * here.
   */
  private View view2131296455;

  private View view2131296439;

  private View view2131296440;

  private View view2131296441;

  private View view2131296447;

  private View view2131296449;

  private View view2131296438;

  private View view2131296457;

  private View view2131296463;

  private View view2131296442;

  private View view2131296444;

  private View view2131296453;

  private View view2131296451;

  private View view2131296459;

  private View view2131296456;

  private View view2131296446;

  private View view2131296461;

  private View view2131296462;

  private View view2131296436;

  private View view2131296432;

  private View view2131296434;

  private View view2131296435;

  private View view2131296430;

  private View view2131296433;

  private View view2131296431;

  private View view2131296428;

  private View view2131296437;

  /**
   * Binds against the whole window by passing the activity's decor view as the search root, so the
   * activity's content view must already be set when this runs.
   */
  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Must run on the UI thread. Each required lookup throws with the quoted field or method text
   * when its id is missing under source, so a layout lacking any of these ids stops binding
   * partway through.
   */
  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // Scratch variable: each view that also needs a listener is looked up once here, then stored
    // and wired before the next lookup overwrites it.
    View view;
    target.contentRootView = Utils.findRequiredViewAsType(source, R.id.main_content_root, "field 'contentRootView'", SwipeRefreshLayout.class);
    target.drawerView = Utils.findRequiredViewAsType(source, R.id.main_drawer, "field 'drawerView'", DrawerLayout.class);
    // The profile picture is both a field and a click target, so the lookup text names both.
    // castView then checks that it is an ImageView before it is assigned.
    view = Utils.findRequiredView(source, R.id.main_navigation_profile_pic, "field 'picView' and method 'onNavigationRecordsClick'");
    target.picView = Utils.castView(view, R.id.main_navigation_profile_pic, "field 'picView'", ImageView.class);
    view2131296455 = view;
    // DebouncingOnClickListener drops rapid repeated clicks, so a double tap does not run the
    // handler twice. The profile picture, the records entry, the records button and the account
    // entry all call onNavigationRecordsClick with the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigationRecordsClick(p0);
      }
    });
    // The seven count TextViews are looked up and type-checked but get no listener, so they are
    // not kept for unbind.
    target.followersCountView = Utils.findRequiredViewAsType(source, R.id.main_navigation_followers_count, "field 'followersCountView'", TextView.class);
    target.followingsCountView = Utils.findRequiredViewAsType(source, R.id.main_navigation_followings_count, "field 'followingsCountView'", TextView.class);
    target.recordsCountView = Utils.findRequiredViewAsType(source, R.id.main_navigation_records_count, "field 'recordsCountView'", TextView.class);
    target.fansCountView = Utils.findRequiredViewAsType(source, R.id.main_navigation_fans_count, "field 'fansCountView'", TextView.class);
    target.likesCountView = Utils.findRequiredViewAsType(source, R.id.main_navigation_likes_count, "field 'likesCountView'", TextView.class);
    target.redropsCountView = Utils.findRequiredViewAsType(source, R.id.main_navigation_redrops_count, "field 'redropsCountView'", TextView.class);
    target.listensCountView = Utils.findRequiredViewAsType(source, R.id.main_navigation_listens_count, "field 'listensCountView'", TextView.class);
    // The two toolbars are bound as plain View, so no type check is applied to them.
    target.topToolbarView = Utils.findRequiredView(source, R.id.main_top_toolbar, "field 'topToolbarView'");
    view = Utils.findRequiredView(source, R.id.main_menu_filter, "field 'filterMenuView' and method 'onMenuFilterClick'");
    target.filterMenuView = view;
    view2131296439 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuFilterClick();
      }
    });
    target.bottomToolbarView = Utils.findRequiredView(source, R.id.main_bottom_toolbar, "field 'bottomToolbarView'");
    // From here on most views are only click targets: each is found, kept in a private field and
    // given a listener, with no field on the activity.
    view = Utils.findRequiredView(source, R.id.main_menu_navigation, "method 'onMenuNavigationClick'");
    view2131296440 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuNavigationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_menu_search, "method 'onMenuSearchClick'");
    view2131296441 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuSearchClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_navigation_followers, "method 'onNavigationFollowersClick'");
    view2131296447 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigationFollowersClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_navigation_followings, "method 'onNavigationFollowingsClick'");
    view2131296449 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigationFollowingsClick(p0);
      }
    });
    // main_followings shares onNavigationFollowingsClick with the drawer entry above, and both
    // pass the clicked view along.
    view = Utils.findRequiredView(source, R.id.main_followings, "method 'onNavigationFollowingsClick'");
    view2131296438 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigationFollowingsClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_navigation_records, "method 'onNavigationRecordsClick'");
    view2131296457 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigationRecordsClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_records, "method 'onNavigationRecordsClick'");
    view2131296463 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigationRecordsClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_navigation_account, "method 'onNavigationRecordsClick'");
    view2131296442 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigationRecordsClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_navigation_fans, "method 'onNavigationFansClick'");
    view2131296444 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigationFansClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_navigation_listens, "method 'onNavigationListensClick'");
    view2131296453 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigationListensClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_navigation_likes, "method 'onNavigationLikesClick'");
    view2131296451 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigationLikesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_navigation_redrops, "method 'onNavigationRedropsClick'");
    view2131296459 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigationRedropsClick();
      }
    });
    // main_navigation_record calls onNavigationRecordClick with no argument, separate from the
    // records handler used above.
    view = Utils.findRequiredView(source, R.id.main_navigation_record, "method 'onNavigationRecordClick'");
    view2131296456 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigationRecordClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_navigation_feedback, "method 'onNavigationFeedbackClick'");
    view2131296446 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigationFeedbackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_navigation_share, "method 'onNavigationShareClick'");
    view2131296461 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigationShareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_navigation_sign_out, "method 'onNavigationSignOutClick'");
    view2131296462 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigationSignOutClick();
      }
    });
    // The nine feed filter views all forward to onFilterClick with the clicked view, so one
    // handler receives every filter click, identified only by the view passed in.
    view = Utils.findRequiredView(source, R.id.main_filters_recent, "method 'onFilterClick'");
    view2131296436 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_filters_location, "method 'onFilterClick'");
    view2131296432 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_filters_popular, "method 'onFilterClick'");
    view2131296434 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_filters_random, "method 'onFilterClick'");
    view2131296435 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_filters_fans, "method 'onFilterClick'");
    view2131296430 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_filters_played, "method 'onFilterClick'");
    view2131296433 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_filters_followed, "method 'onFilterClick'");
    view2131296431 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_filters_audio, "method 'onFilterClick'");
    view2131296428 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.main_filters_tutorial, "method 'onFilterClick'");
    view2131296437 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterClick(p0);
      }
    });
    // The same nine filter ids are looked up a second time to build feedFilterViews. The list
    // order is recent, location, popular, random, fans, played, followed, audio, tutorial,
    // matching the argument order.
    target.feedFilterViews = Utils.listOf(
        Utils.findRequiredView(source, R.id.main_filters_recent, "field 'feedFilterViews'"), 
        Utils.findRequiredView(source, R.id.main_filters_location, "field 'feedFilterViews'"), 
        Utils.findRequiredView(source, R.id.main_filters_popular, "field 'feedFilterViews'"), 
        Utils.findRequiredView(source, R.id.main_filters_random, "field 'feedFilterViews'"), 
        Utils.findRequiredView(source, R.id.main_filters_fans, "field 'feedFilterViews'"), 
        Utils.findRequiredView(source, R.id.main_filters_played, "field 'feedFilterViews'"), 
        Utils.findRequiredView(source, R.id.main_filters_followed, "field 'feedFilterViews'"), 
        Utils.findRequiredView(source, R.id.main_filters_audio, "field 'feedFilterViews'"), 
        Utils.findRequiredView(source, R.id.main_filters_tutorial, "field 'feedFilterViews'"));
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before anything else, so even if a later step throws, the binding stays
    // marked as released.
    this.target = null;

    // Nulling the activity's view fields stops it from holding on to the view hierarchy.
    // feedFilterViews is cleared as a whole list.
    target.contentRootView = null;
    target.drawerView = null;
    target.picView = null;
    target.followersCountView = null;
    target.followingsCountView = null;
    target.recordsCountView = null;
    target.fansCountView = null;
    target.likesCountView = null;
    target.redropsCountView = null;
    target.listensCountView = null;
    target.topToolbarView = null;
    target.filterMenuView = null;
    target.bottomToolbarView = null;
    target.feedFilterViews = null;

    // Each listener captured target, so removing it breaks the link from the view back to the
    // activity, and nulling the field then stops this object holding the view. These calls rely on
    // the constructor having completed, since a null field would throw here.
    view2131296455.setOnClickListener(null);
    view2131296455 = null;
    view2131296439.setOnClickListener(null);
    view2131296439 = null;
    view2131296440.setOnClickListener(null);
    view2131296440 = null;
    view2131296441.setOnClickListener(null);
    view2131296441 = null;
    view2131296447.setOnClickListener(null);
    view2131296447 = null;
    view2131296449.setOnClickListener(null);
    view2131296449 = null;
    view2131296438.setOnClickListener(null);
    view2131296438 = null;
    view2131296457.setOnClickListener(null);
    view2131296457 = null;
    view2131296463.setOnClickListener(null);
    view2131296463 = null;
    view2131296442.setOnClickListener(null);
    view2131296442 = null;
    view2131296444.setOnClickListener(null);
    view2131296444 = null;
    view2131296453.setOnClickListener(null);
    view2131296453 = null;
    view2131296451.setOnClickListener(null);
    view2131296451 = null;
    view2131296459.setOnClickListener(null);
    view2131296459 = null;
    view2131296456.setOnClickListener(null);
    view2131296456 = null;
    view2131296446.setOnClickListener(null);
    view2131296446 = null;
    view2131296461.setOnClickListener(null);
    view2131296461 = null;
    view2131296462.setOnClickListener(null);
    view2131296462 = null;
    view2131296436.setOnClickListener(null);
    view2131296436 = null;
    view2131296432.setOnClickListener(null);
    view2131296432 = null;
    view2131296434.setOnClickListener(null);
    view2131296434 = null;
    view2131296435.setOnClickListener(null);
    view2131296435 = null;
    view2131296430.setOnClickListener(null);
    view2131296430 = null;
    view2131296433.setOnClickListener(null);
    view2131296433 = null;
    view2131296431.setOnClickListener(null);
    view2131296431 = null;
    view2131296428.setOnClickListener(null);
    view2131296428 = null;
    view2131296437.setOnClickListener(null);
    view2131296437 = null;
  }
}

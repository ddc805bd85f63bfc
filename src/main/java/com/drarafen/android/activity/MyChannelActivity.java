/*
 * Shows the signed-in user's channel as four icon tabs, each backed by its own fragment in
 * my_channel_content. onCreate takes the starting tab from the saved state or the launching
 * intent, builds the tab views with addTab and then calls onTabSelected. onTabSelected shows,
 * hides or creates fragments by tag and recolors the tabs. selectedTabId is shared state: it is
 * written on every selection and saved in onSaveInstanceState, so recreation returns to the same
 * tab. onResume refreshes the profile picture and name from the session, and closes the screen
 * when no user is signed in.
 */
package com.drarafen.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelderix.android.support.event.EventBus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarafen.android.R;
import com.drarafen.android.Session;
import com.drarafen.android.fragment.MyChannelFansFragment;
import com.drarafen.android.fragment.MyChannelFollowersFragment;
import com.drarafen.android.fragment.MyChannelFollowingsFragment;
import com.drarafen.android.fragment.UserRecordsFragment;
import com.drarafen.android.model.User;
import com.drarafen.android.util.ControlsViewUtils;

public class MyChannelActivity extends BaseActivity {
    /**
     * EXTRA_TAB is both the intent extra key and the prefix of fragment tags. The TAB_ values are
     * also the tab views' ids, so tab 3 maps to the view with id 3 and to the fragment tagged
     * "Tab3".
     */
    public static final String EXTRA_TAB = "Tab";
    public static final int TAB_RECORDS = 1;
    public static final int TAB_FOLLOWINGS = 2;
    public static final int TAB_FOLLOWERS = 3;
    public static final int TAB_FANS = 4;

    @BindView(R.id.my_channel_profile_pic) public ImageView profilePicView;
    @BindView(R.id.my_channel_profile_name) public TextView profileNameView;
    @BindView(R.id.my_channel_title) public TextView titleView;
    @BindView(R.id.my_channel_tabs) public LinearLayout tabsView;

    /**
     * Tab tint colors, read from the theme in onCreate before any tab is added. Black and white
     * are the fallbacks when the attributes are not set.
     */
    public int unselectedTabColor;
    public int selectedTabColor;

    /**
     * Ignores clicks on the tab that is already selected, so tapping it again does not rebuild the
     * fragment transaction. Otherwise the clicked view's id is used as the tab id.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.isSelected()) {
                return;
            }

            onTabSelected(v.getId());
        }
    };
    private int selectedTabId = TAB_RECORDS;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedTabId", this.selectedTabId);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_channel);
        ButterKnife.bind(this);

        this.unselectedTabColor = ControlsViewUtils.getThemedColor(this, android.R.attr.textColorPrimary, Color.BLACK);
        this.selectedTabColor = ControlsViewUtils.getThemedColor(this, R.attr.appHighlightColor, Color.WHITE);

        // A fresh start takes the tab from the intent and defaults to records. After recreation
        // the saved value wins, and the fragments restored by the fragment manager are found again
        // by tag rather than added twice.
        if (savedInstanceState == null) {
            this.selectedTabId = this.getIntent().getIntExtra(EXTRA_TAB, TAB_RECORDS);
        }
        else {
            this.selectedTabId = savedInstanceState.getInt("selectedTabId", TAB_RECORDS);
        }

        // All four tabs must be added before onTabSelected, which finds each tab view by id and
        // would get null otherwise.
        this.addTab(TAB_RECORDS, R.drawable.ic_tab_records, this.selectedTabId == TAB_RECORDS);
        this.addTab(TAB_FOLLOWINGS, R.drawable.ic_tab_followings, this.selectedTabId == TAB_FOLLOWINGS);
        this.addTab(TAB_FOLLOWERS, R.drawable.ic_tab_followers, this.selectedTabId == TAB_FOLLOWERS);
        this.addTab(TAB_FANS, R.drawable.ic_tab_fans, this.selectedTabId == TAB_FANS);
        this.onTabSelected(this.selectedTabId);

        // Registered here and unregistered in onDestroy, so registration covers the whole activity
        // lifetime.
        EventBus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs each time the screen returns, so the header reflects the current session user. With
        // no session user the channel cannot be shown, so the activity closes.
        User user = Session.getUser();
        if (user == null) {
            this.finish();
            return;
        }

        ImageLoader.getInstance().displayImage(user.getImageUrl(), this.profilePicView);
        this.profileNameView.setText(user.getUsername());
    }

    /**
     * Makes tabId the visible tab in one transaction. An existing fragment tagged EXTRA_TAB + id
     * is shown and the other tab fragments are hidden; the fragment is created only on the first
     * visit. For example, moving from records to followers for the first time hides "Tab1", finds
     * no "Tab3" and adds a new MyChannelFollowersFragment under that tag.
     */
    private void onTabSelected(int tabId) {
        this.selectedTabId = tabId;

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();

        // Stays false when no fragment for tabId exists yet, which triggers creation below.
        boolean attached = false;
        int[] tabIds = { TAB_RECORDS, TAB_FOLLOWINGS, TAB_FOLLOWERS, TAB_FANS };
        for (int i = 0; i < tabIds.length; i += 1) {
            Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(EXTRA_TAB + tabIds[i]);
            if (fragment != null) {
                if (tabIds[i] == tabId) {
                    transaction.show(fragment);
                    attached = true;
                }
                else {
                    transaction.hide(fragment);
                }
            }

            // The loop also updates every tab view, so only the tab matching selectedTabId is
            // tinted with the highlight color and marked selected.
            ImageView tabView = this.tabsView.findViewById(tabIds[i]);
            tabView.setColorFilter(this.selectedTabId == tabIds[i] ? this.selectedTabColor : this.unselectedTabColor, PorterDuff.Mode.SRC_IN);
            tabView.setSelected(this.selectedTabId == tabIds[i]);
        }

        if (!attached) {
            switch (tabId) {
                case MyChannelActivity.TAB_RECORDS:
                // Any id outside the four constants falls into the records case, both here and in
                // the title switch below.
                default:
                    // The records fragment needs the current user's id, so this relies on a
                    // session user existing when the tab is first opened.
                    transaction.add(R.id.my_channel_content, UserRecordsFragment.createInstance(Session.getUser().getId(), null), EXTRA_TAB + tabId);
                    break;
                case MyChannelActivity.TAB_FOLLOWINGS:
                    transaction.add(R.id.my_channel_content, new MyChannelFollowingsFragment(), EXTRA_TAB + tabId);
                    break;
                case MyChannelActivity.TAB_FOLLOWERS:
                    transaction.add(R.id.my_channel_content, new MyChannelFollowersFragment(), EXTRA_TAB + tabId);
                    break;
                case MyChannelActivity.TAB_FANS:
                    transaction.add(R.id.my_channel_content, new MyChannelFansFragment(), EXTRA_TAB + tabId);
                    break;
            }
        }

        // The fade transition applies to the show, hide and add steps of this one commit.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();

        switch (tabId) {
            case MyChannelActivity.TAB_RECORDS:
            default:
                this.titleView.setText(R.string.my_channel_records_title);
                break;
            case MyChannelActivity.TAB_FOLLOWINGS:
                this.titleView.setText(R.string.my_channel_followings_title);
                break;
            case MyChannelActivity.TAB_FOLLOWERS:
                this.titleView.setText(R.string.my_channel_followers_title);
                break;
            case MyChannelActivity.TAB_FANS:
                this.titleView.setText(R.string.my_channel_fans_title);
                break;
        }
    }

    /**
     * Inflates with attachToRoot false so the tab can be configured before addView. Setting its id
     * to tabId is what lets onTabSelected and tabClickListener map the view back to its tab.
     */
    private void addTab(int tabId, @DrawableRes int iconResId, boolean selected) {
        ImageView tabView = (ImageView) this.getLayoutInflater().inflate(R.layout.control_tab, this.tabsView, false);
        tabView.setImageResource(iconResId);
        tabView.setId(tabId);
        tabView.setColorFilter(selected ? this.selectedTabColor : this.unselectedTabColor, PorterDuff.Mode.SRC_IN);
        tabView.setOnClickListener(this.tabClickListener);
        tabView.setSelected(selected);

        this.tabsView.addView(tabView);
    }

    /**
     * The header menu opens chat or account editing on top of this screen, while close just
     * finishes it.
     */
    @OnClick(R.id.my_channel_menu_chat) public void onMenuOpenChatClick() {
        this.startActivity(new Intent(this, MyChatActivity.class));
    }

    @OnClick(R.id.my_channel_menu_edit) public void onMenuEditAccountClick() {
        this.startActivity(new Intent(this, MyAccountActivity.class));
    }

    @OnClick(R.id.my_channel_menu_close) public void onMenuCloseClick() {
        this.finish();
    }
}

/*
 * Builds one ViewPager page per record of the main service's queue, keeps those pages in step with
 * the queue, and updates the pages on screen when playback, likes, follows, fullscreen or the
 * record permission change. Each page's views sit in an ItemViewHolder, which is set as the tag of
 * the page root and of every clickable child. That tag lets the single click listener pass the
 * right holder to the fragment, and it lets holders() find the pages the pager currently holds.
 * The two service binders arrive through setters and may be null. While the main service is null,
 * syncing is skipped, and while the playback service is null, progress is not read.
 */
package com.drarafen.android.adapter;

import android.Manifest;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelderix.android.support.widget.BasePagerItemAdapter;
import com.drarafen.android.R;
import com.drarafen.android.Session;
import com.drarafen.android.fragment.MainContentFragment;
import com.drarafen.android.model.Record;
import com.drarafen.android.service.MainService;
import com.drarafen.android.service.PlaybackService;
import com.drarafen.android.util.ImageUtils;
import com.drarafen.android.util.ModelUtils;
import com.drarafen.android.util.UIUtils;
import com.drarafen.android.view.AudioVisualizerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Feed pages, one per record of MainService's queue. Pages are keyed by the record objects
 * themselves, so records that stay in the queue keep their pages when others come and go.
 */
public class MainContentAdapter extends BasePagerItemAdapter<Record> {

    /**
     * Each id here gets the page's holder as its tag and the shared click listener in
     * createItemView, which has no null check, so every id must exist in the main_content_item
     * layout. The switch in clickListener has one case for each of these ids.
     */
    private static final int[] CLICKABLE_IDS = {
            R.id.main_content_item_user, R.id.main_content_item_play, R.id.main_content_item_like,
            R.id.main_content_item_share, R.id.main_content_item_ext_open, R.id.main_content_item_follow,
            R.id.main_content_item_fan, R.id.main_content_item_chat, R.id.main_content_item_mute,
            R.id.main_content_item_report, R.id.main_content_item_enable_visualizer};

    /**
     * Caches the background on disk, applies the EXIF orientation and clears the view before
     * loading, so a recycled page never shows another record's background while the new one loads.
     */
    private final DisplayImageOptions backgroundOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .build();
    /**
     * A background the preloader already put on disk replaces the old one without a blank step.
     */
    private final DisplayImageOptions cachedBackgroundOptions = new DisplayImageOptions.Builder()
            .cloneFrom(backgroundOptions)
            .resetViewBeforeLoading(false)
            .build();

    /**
     * Receives every click with the page's holder, and its viewPager supplies the pages that
     * notifyDataSetChanged rebinds.
     */
    private final MainContentFragment fragment;
    private final LayoutInflater inflater;
    /**
     * Starts with the constructor's value, changes in onFullscreenLayoutChanged, and is read by
     * createItemView, so pages created later match the pages already shown.
     */
    private boolean fullscreen;

    /**
     * Null until set, and possibly set back to null; onItemsUpdate, updateEmptyView,
     * onUpdatePlayback and createItemView all check for null before use.
     */
    private MainService.MainBinder mainService;
    private PlaybackService.PlaybackBinder playbackService;
    /**
     * May stay null, in which case updateEmptyView does nothing.
     */
    private View emptyView;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every view registered with this listener carries its page's holder as its tag, so
            // one listener serves all pages.
            ItemViewHolder holder = (ItemViewHolder) view.getTag();
            switch (view.getId()) {
                case R.id.main_content_item_user:
                    fragment.onUserRecordClick(holder);
                    break;
                case R.id.main_content_item_play:
                    // The fragment's answer decides whether the play button shows as selected
                    // (playing) after the click.
                    holder.playView.setSelected(fragment.onPlayStartClick(holder));
                    break;
                case R.id.main_content_item_like:
                    fragment.onLikeClick(holder);
                    break;
                case R.id.main_content_item_share:
                    fragment.onShareClick(holder);
                    break;
                case R.id.main_content_item_ext_open:
                    fragment.onExtOpenClick(holder);
                    break;
                case R.id.main_content_item_follow:
                    fragment.onFollowClick(holder);
                    break;
                case R.id.main_content_item_fan:
                    fragment.onFanClick(holder);
                    break;
                case R.id.main_content_item_chat:
                    fragment.onSuperChatClick(holder);
                    break;
                case R.id.main_content_item_mute:
                    fragment.onMuteUserClick(holder);
                    break;
                case R.id.main_content_item_report:
                    fragment.onReportClick(holder);
                    break;
                case R.id.main_content_item_enable_visualizer:
                    fragment.onEnableVisualizerClick(holder);
                    break;
            }
        }
    };

    public MainContentAdapter(MainContentFragment fragment, LayoutInflater inflater, boolean fullscreen) {
        this.fragment = fragment;
        this.inflater = inflater;
        this.fullscreen = fullscreen;
    }

    /**
     * With null, onItemsUpdate leaves the pages as they are, and the empty view stays hidden.
     */
    public void setMainService(@Nullable MainService.MainBinder mainService) {
        this.mainService = mainService;
    }

    public void setPlaybackService(@Nullable PlaybackService.PlaybackBinder playbackService) {
        this.playbackService = playbackService;
    }

    /**
     * Sets the view's visibility at once from the current page count and service state.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    /**
     * Brings the pages in line with the service's queue: pages of records gone from it are
     * dropped and new records are inserted where the queue has them.
     */
    public void onItemsUpdate() {
        // Without a service the pages are left unchanged; only the empty view is updated.
        if (mainService != null) {
            List<Record> records = mainService.getAllRecords();
            // Membership is by reference, not equals, matching how pages are keyed. A page whose
            // record equals a queued record but is a different object is removed, and the queued
            // object gets a new page.
            Set<Record> queued = Collections.newSetFromMap(new IdentityHashMap<Record, Boolean>());
            queued.addAll(records);
            List<Record> removed = new ArrayList<>();
            for (Record item : getItems()) {
                if (!queued.contains(item)) {
                    removed.add(item);
                }
            }
            // Removal comes first, so the insert loop below compares only pages that are still in
            // the queue.
            removeAll(removed);
            // The pages left keep the queue's order, so each missing record goes in at its index.
            for (int i = 0; i < records.size(); i++) {
                // Example: pages [A, C] and queue [A, B, C]. At i=0, A matches; at i=1, C is not
                // B, so B goes in at 1, giving [A, B, C]; at i=2, C matches. With pages [A] and
                // queue [A, B], i=1 is not below the count of 1, so B is appended.
                if (i >= getCount() || getItem(i) != records.get(i)) {
                    addItem(i, records.get(i));
                }
            }
        }
        // Runs even without a service, so the empty view also follows removals.
        updateEmptyView();
    }

    /**
     * Pages are kept across data changes, so the ones shown look at the record permission again
     * (MainContentFragment.onPermissionsChanged).
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The fragment's pager can be null, and then there are no shown pages to rebind.
        if (fragment.viewPager != null) {
            for (ItemViewHolder holder : holders(fragment.viewPager)) {
                bindVisualizer(holder);
            }
        }
    }

    /**
     * Linear search by record id that returns the first matching position, or -1 when no record
     * has that id.
     */
    public int findItemPosition(long recordId) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getId() == recordId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only pages the pager holds at the moment have a holder.
     */
    @Nullable
    public ItemViewHolder findItemViewHolder(@NonNull ViewPager viewPager, long recordId) {
        // A record whose page the pager does not currently hold gives null even when its id is in
        // the adapter.
        for (ItemViewHolder holder : holders(viewPager)) {
            if (holder.record.getId() == recordId) {
                return holder;
            }
        }
        return null;
    }

    @Nullable
    public ItemViewHolder findItemViewHolder(@NonNull ViewPager viewPager, @Nullable Record record) {
        // A null record gives null without a search.
        return record == null ? null : findItemViewHolder(viewPager, record.getId());
    }

    public void onPreparePlayback(@NonNull ItemViewHolder holder, boolean playing) {
        holder.playView.setSelected(playing);
        // Progress always goes back to 0 here; onUpdatePlayback fills it in later when playback is
        // running.
        holder.progressView.setProgress(0);
    }

    public void onStartPlayback(@NonNull ItemViewHolder holder) {
        holder.playView.setSelected(true);
        onUpdatePlayback(holder);
    }

    /**
     * Sets the max before the position because ProgressBar clamps progress to its current max. A
     * 90-second position set against an old 60-second max would otherwise show as full.
     */
    public void onUpdatePlayback(@NonNull ItemViewHolder holder) {
        if (playbackService != null) {
            holder.progressView.setMax(playbackService.getPlayDuration());
            holder.progressView.setProgress(playbackService.getPlayPosition());
        }
    }

    /**
     * Also called when playback pauses, so the progress stays where it is.
     */
    public void onCompletePlayback(@NonNull ItemViewHolder holder) {
        holder.playView.setSelected(false);
        // Clears the captured data so the bars drop instead of freezing on the last frame.
        holder.visualizerView.clearData();
    }

    public void onLikeChange(@NonNull ItemViewHolder holder) {
        holder.likeView.setSelected(holder.record.isLikedByMe());
    }

    /**
     * Follow and fan marks of every page shown, after they changed.
     */
    public void onUserChanged(@NonNull ViewPager viewPager) {
        for (ItemViewHolder holder : holders(viewPager)) {
            bindUser(holder);
        }
    }

    /**
     * The page controls show only while the app's toolbars are hidden (fullscreen).
     */
    public void onFullscreenLayoutChanged(@NonNull ViewPager viewPager, boolean fullscreen) {
        // Stored so that pages created later get the same control visibility.
        this.fullscreen = fullscreen;
        for (ItemViewHolder holder : holders(viewPager)) {
            holder.controlsView.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected View createItemView(ViewGroup container, int position) {
        // Inflated against the container for its layout parameters but not attached; the base
        // adapter adds the view.
        View view = inflater.inflate(R.layout.main_content_item, container, false);
        // The holder's record is fixed for the life of the page, which is why a changed queue
        // replaces pages instead of rebinding them.
        ItemViewHolder holder = new ItemViewHolder(view, getItem(position));
        // This tag on the page root is what holders() looks for among the pager's children.
        view.setTag(holder);
        for (int id : CLICKABLE_IDS) {
            View clickable = view.findViewById(id);
            clickable.setTag(holder);
            clickable.setOnClickListener(clickListener);
        }

        Record record = holder.record;
        ImageUtils.displayImage(UIUtils.getRecordBackground(record), holder.backgroundView, backgroundOptions, cachedBackgroundOptions);
        ImageLoader.getInstance().displayImage(record.getUser().getImageUrl(), holder.picView);
        holder.nameView.setText(record.getUser().getUsername());
        holder.titleView.setText(record.getTitle());
        holder.infoView.setText(UIUtils.getRecordInfo(inflater.getContext(), record));
        // The external-open button shows only when the record has links.
        holder.extOpenView.setVisibility(record.getLinks() != null ? View.VISIBLE : View.GONE);
        holder.controlsView.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
        // Own records offer no follow, fan, chat, mute or report.
        holder.userActionsView.setVisibility(record.getUser().getId() == Session.getUserId() ? View.GONE : View.VISIBLE);
        // New pages take the like, follow, fan and visualizer state through the same methods that
        // later refresh shown pages.
        onLikeChange(holder);
        bindUser(holder);
        bindVisualizer(holder);

        // Playing only when the playback service is bound and running and its record equals this
        // one; this comparison uses equals, unlike the identity keys of the pages.
        boolean playing = playbackService != null && playbackService.isPlaying() && record.equals(playbackService.getPlayRecord());
        onPreparePlayback(holder, playing);
        // When the record is not playing, the progress stays at the 0 set by onPreparePlayback.
        if (playing) {
            onUpdatePlayback(holder);
        }
        return view;
    }

    /**
     * Holders of the pages the pager holds at the moment.
     */
    private static List<ItemViewHolder> holders(ViewPager viewPager) {
        List<ItemViewHolder> holders = new ArrayList<>();
        // Only direct children are checked, and children without a holder tag are skipped.
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            Object tag = viewPager.getChildAt(i).getTag();
            if (tag instanceof ItemViewHolder) {
                holders.add((ItemViewHolder) tag);
            }
        }
        return holders;
    }

    private void bindUser(ItemViewHolder holder) {
        // Reads both marks from the record's user each time, so onUserChanged shows the latest
        // follow and fan state.
        holder.followView.setSelected(ModelUtils.isFollowedByMe(holder.record.getUser()));
        holder.fanView.setSelected(ModelUtils.isFannedByMe(holder.record.getUser()));
    }

    /**
     * The visualizer captures playback only with the record permission; until then a button asks
     * for it.
     */
    private void bindVisualizer(ItemViewHolder holder) {
        // Checked on each bind, so a grant takes effect on shown pages after notifyDataSetChanged.
        boolean permitted = EasyPermissions.hasPermissions(inflater.getContext(), Manifest.permission.RECORD_AUDIO);
        // INVISIBLE keeps the visualizer's space in the layout, while the enable button is removed
        // with GONE once permitted.
        holder.visualizerView.setVisibility(permitted ? View.VISIBLE : View.INVISIBLE);
        holder.enableVisualizerView.setVisibility(permitted ? View.GONE : View.VISIBLE);
    }

    /**
     * Shown only once the service has a queue, and it is empty; before that the preloader shows.
     */
    private void updateEmptyView() {
        if (emptyView != null) {
            // Example: with 0 pages and a service that is not yet init, the view stays hidden; it
            // shows only with 0 pages and an initialized service.
            boolean empty = getCount() == 0 && mainService != null && mainService.isInit();
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Looks up each page's views once; the record is final, so a holder always belongs to one
     * record.
     */
    public static class ItemViewHolder {
        public final Record record;

        /**
         * Public, unlike the other view fields, which are visible only within this package.
         */
        public final AudioVisualizerView visualizerView;
        final ImageView backgroundView;
        final ImageView picView;
        final TextView nameView;
        final TextView titleView;
        final TextView infoView;
        final ProgressBar progressView;
        final View enableVisualizerView;
        final View controlsView;
        final View userActionsView;
        final View playView;
        final View likeView;
        final View extOpenView;
        final View followView;
        final View fanView;

        ItemViewHolder(View view, Record record) {
            this.record = record;
            visualizerView = view.findViewById(R.id.main_content_item_visualizer);
            backgroundView = view.findViewById(R.id.main_content_item_background);
            picView = view.findViewById(R.id.main_content_item_user_pic);
            nameView = view.findViewById(R.id.main_content_item_user_name);
            titleView = view.findViewById(R.id.main_content_item_title);
            infoView = view.findViewById(R.id.main_content_item_info);
            progressView = view.findViewById(R.id.main_content_item_progress);
            enableVisualizerView = view.findViewById(R.id.main_content_item_enable_visualizer);
            controlsView = view.findViewById(R.id.main_content_item_controls);
            userActionsView = view.findViewById(R.id.main_content_item_user_actions);
            playView = view.findViewById(R.id.main_content_item_play);
            likeView = view.findViewById(R.id.main_content_item_like);
            extOpenView = view.findViewById(R.id.main_content_item_ext_open);
            followView = view.findViewById(R.id.main_content_item_follow);
            fanView = view.findViewById(R.id.main_content_item_fan);
        }
    }
}

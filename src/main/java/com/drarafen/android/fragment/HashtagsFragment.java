/*
 * Lets the user edit the set of hashtags attached to one record. On first start it loads the
 * record's hashtags, then the first page of top hashtags. The selection is drawn in selectionView
 * and the top list in listView, with top tags that are already selected hidden. Tapping a tag
 * moves it between the two containers, tags from an AddHashtagEvent join the selection, and every
 * edit sets changed. Closing with edits sends the selection through an update loader and finishes
 * the activity once that succeeds; without edits it finishes at once. Both lists and the changed
 * flag survive recreation through the saved state.
 */
package com.drarafen.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.pelderix.android.support.event.DialogCloseEvent;
import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.squareup.otto.Subscribe;
import com.drarafen.android.R;
import com.drarafen.android.event.AddHashtagEvent;
import com.drarafen.android.loader.HashtagsLoader;
import com.drarafen.android.loader.RecordHashtagsLoader;
import com.drarafen.android.loader.RecordHashtagsUpdateLoader;
import com.drarafen.android.model.Hashtag;
import com.drarafen.android.model.HashtagsPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class HashtagsFragment extends BaseLoaderFragment {

    /**
     * Keys shared by the arguments bundle and the saved instance state; ARG_ADD_HASHTAG is reused
     * as the add dialog's fragment tag.
     */
    private static final String ARG_RECORD_ID = "recordId";
    private static final String ARG_SELECTED_HASHTAGS = "selectedHashtags";
    private static final String ARG_TOP_HASHTAGS = "topHashtags";
    private static final String ARG_CHANGED = "changed";
    private static final String ARG_ADD_HASHTAG = "addHashtag";

    /**
     * These task ids double as LoaderManager ids and are matched again in onLoadFinished,
     * onInternetRequestCancel and the dialog events, so each must stay unique within this
     * fragment.
     */
    private static final int TASK_HASHTAGS = 1000;
    private static final int TASK_RECORD_HASHTAGS = 1010;
    private static final int TASK_RECORD_HASHTAGS_UPDATE = 1020;

    /**
     * Page size for the top hashtags request; only page 1 is ever requested.
     */
    private static final int PAGE_SIZE_HUGE = 40;

    @BindView(R.id.hashtags_add)
    View addView;

    @BindView(R.id.hashtags_selection)
    ViewGroup selectionView;

    @BindView(R.id.hashtags_list)
    ViewGroup listView;

    private long recordId;
    private Unbinder unbinder;

    /**
     * Both lists stay null until loaded or restored. A null selection means the record's hashtags
     * still have to be loaded, and onCreateView and onActivityCreated branch on that.
     */
    private ArrayList<Hashtag> selectedHashtags;
    private ArrayList<Hashtag> topHashtags;
    /**
     * Set by any edit to the selection; decides whether closing sends an update or just finishes.
     */
    private boolean changed = false;

    /**
     * The record id travels in the arguments so onCreate can read it back after the fragment is
     * recreated.
     */
    public static HashtagsFragment createInstance(long recordId) {
        Bundle args = new Bundle();
        args.putLong(ARG_RECORD_ID, recordId);

        HashtagsFragment fragment = new HashtagsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Lists that had not finished loading are saved as null, so after recreation the missing
        // loads run again.
        outState.putParcelableArrayList(ARG_SELECTED_HASHTAGS, selectedHashtags);
        outState.putParcelableArrayList(ARG_TOP_HASHTAGS, topHashtags);
        outState.putBoolean(ARG_CHANGED, changed);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recordId = getArguments().getLong(ARG_RECORD_ID);

        // Without saved state both lists stay null, and the loads are started in
        // onActivityCreated.
        if (savedInstanceState != null) {
            selectedHashtags = savedInstanceState.getParcelableArrayList(ARG_SELECTED_HASHTAGS);
            topHashtags = savedInstanceState.getParcelableArrayList(ARG_TOP_HASHTAGS);
            changed = savedInstanceState.getBoolean(ARG_CHANGED);
        }
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hashtags, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Views are rebuilt only from restored lists. The top list is drawn only together with the
        // selection, because the selection decides which top entries start hidden.
        if (selectedHashtags != null) {
            addHashtags(selectionView, R.layout.hashtags_record_item, selectionItemClickListener, selectedHashtags, null);
            if (topHashtags != null) {
                addHashtags(listView, R.layout.hashtags_top_item, listItemClickListener, topHashtags, selectedHashtags);
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subscription lasts only as long as the view, because the handlers touch bound views;
        // onDestroyView unregisters before unbinding.
        EventBus.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.unregister(this);

        if (unbinder != null) {
            // Unbinding nulls the bound view fields, which is why showPreloader and hidePreloader
            // null-check addView.
            unbinder.unbind();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only what is missing gets loaded. With no selection, the record load runs first and
        // onRecordHashtagsLoaded then chains the top load. With a restored selection but no top
        // list, only the top load runs. With both restored, nothing is requested.
        if (selectedHashtags == null) {
            requestLoaderActionWithOptionalInternet(TASK_RECORD_HASHTAGS, RecordHashtagsLoader.createArguments(recordId));
        } else if (topHashtags == null) {
            requestLoaderActionWithOptionalInternet(TASK_HASHTAGS, HashtagsLoader.createArguments(1, PAGE_SIZE_HUGE));
        }
    }

    @Override
    protected void showPreloader() {
        super.showPreloader();

        if (addView != null) {
            // The add button stays disabled while a load runs, so tags cannot be added before
            // selectedHashtags exists.
            addView.setEnabled(false);
        }
    }

    @Override
    protected void hidePreloader() {
        super.hidePreloader();

        if (addView != null) {
            addView.setEnabled(true);
        }
    }

    @Override
    protected void onInternetAvailable(int id, Bundle args) {
        // Also reached from onDialogRetry with the same id and arguments. initLoader starts a
        // fresh loader here only because onLoadFinished destroyed the previous one with that id.
        showPreloader();

        getLoaderManager().initLoader(id, args, this);
    }

    @Override
    protected void onInternetRequestCancel(int id, Bundle args) {
        // Cancelling either record task closes the screen. Cancelling TASK_HASHTAGS leaves it open
        // without a top list.
        switch (id) {
            case TASK_RECORD_HASHTAGS:
            case TASK_RECORD_HASHTAGS_UPDATE:
                getActivity().finish();
                break;
        }
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        switch (id) {
            case TASK_HASHTAGS:
                return new HashtagsLoader(getContext(), args);
            case TASK_RECORD_HASHTAGS:
                return new RecordHashtagsLoader(getContext(), args);
            case TASK_RECORD_HASHTAGS_UPDATE:
                return new RecordHashtagsUpdateLoader(getContext(), args);
            default:
                throw new IllegalArgumentException("Unsupported loader: " + id);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<TaskLoaderResult> loader, TaskLoaderResult result) {
        // Results that arrive once the fragment is no longer valid are dropped without touching
        // any views.
        if (!isFragmentValid()) {
            return;
        }

        hidePreloader();
        // Destroying the finished loader lets a retry or save with the same id run again;
        // otherwise initLoader would hand back the old loader and its cached result.
        getLoaderManager().destroyLoader(loader.getId());

        // The two read tasks carry a HashtagsPager. The update result is not read; success alone
        // finishes the activity.
        if (result.isSuccess()) {
            switch (loader.getId()) {
                case TASK_HASHTAGS:
                    onHashtagsLoaded((HashtagsPager) result.getData());
                    break;
                case TASK_RECORD_HASHTAGS:
                    onRecordHashtagsLoaded((HashtagsPager) result.getData());
                    break;
                case TASK_RECORD_HASHTAGS_UPDATE:
                    getActivity().finish();
                    break;
            }
        } else {
            processLoaderError(loader, result);
        }
    }

    @Subscribe
    public void onDialogClose(DialogCloseEvent event) {
        if (event.match(this)) {
            // Closing a dialog for either record task finishes the activity, the same as
            // cancelling the request in onInternetRequestCancel.
            switch (event.getId()) {
                case TASK_RECORD_HASHTAGS:
                case TASK_RECORD_HASHTAGS_UPDATE:
                    getActivity().finish();
                    break;
            }
        }
    }

    @Subscribe
    public void onDialogRetry(DialogRetryEvent event) {
        if (event.match(this)) {
            // Retry reruns the same task with its original arguments, which also shows the
            // preloader again.
            onInternetAvailable(event.getId(), event.getArguments());
        }
    }

    @Subscribe
    public void onAddHashtags(AddHashtagEvent event) {
        // get new hashtags
        ArrayList<Hashtag> newItems = new ArrayList<>();
        // Every '#' is removed and the rest trimmed, so " #foo " becomes "foo", while "##" becomes
        // empty and is skipped.
        for (String tag : event.getTags()) {
            tag = tag.replace("#", "").trim(); // sanitize
            if (tag.length() == 0) { // skip empty tags
                continue;
            }

            Hashtag hashtag = new Hashtag(tag);
            // Uses Hashtag equality, and checks against the current selection and the new tags.
            if (!selectedHashtags.contains(hashtag) && !newItems.contains(hashtag)) {
                newItems.add(hashtag);
            }
        }

        // changed is set only when at least one new tag is added, so an event made up only of
        // duplicates leaves the save state untouched.
        if (newItems.size() > 0) {
            changed = true;

            // add new hashtags to selection
            selectedHashtags.addAll(newItems);
            // Only the new items are appended, so the existing selection views stay in place.
            addHashtags(selectionView, R.layout.hashtags_record_item, selectionItemClickListener, newItems, null);

            // hide new hashtags from top hashtags
            for (Hashtag hashtag : newItems) {
                // findViewWithTag compares tags with equals, so this freshly built Hashtag finds
                // the top-list view holding an equal one. A tag with no top-list view is just
                // skipped.
                View view = listView.findViewWithTag(hashtag);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    @OnClick(R.id.hashtags_close)
    public void onCloseClick() {
        // Without edits the activity closes at once. Otherwise saveHashtags starts the update, and
        // onLoadFinished finishes the activity when it succeeds.
        if (!saveHashtags()) {
            getActivity().finish();
        }
    }

    @OnClick(R.id.hashtags_add)
    public void onAddHashtagClick() {
        new AddHashtagDialogFragment().show(getFragmentManager(), ARG_ADD_HASHTAG);
    }

    public boolean saveHashtags() {
        // The update is only started when no loader is running, but the return value is changed
        // either way.
        if (changed && !getLoaderManager().hasRunningLoaders()) {
            // The set drops duplicate tag strings, and the full current selection is sent rather
            // than the individual edits.
            HashSet<String> tags = new HashSet<>();
            for (Hashtag hashtag : selectedHashtags) {
                tags.add(hashtag.getTag());
            }
            requestActionWithInternet(TASK_RECORD_HASHTAGS_UPDATE, RecordHashtagsUpdateLoader.createArguments(recordId, tags.toArray(new String[tags.size()])));
        }

        return changed;
    }

    private void onHashtagsLoaded(HashtagsPager result) {
        // The top list and its views are replaced wholesale, and entries already in the selection
        // are drawn hidden.
        topHashtags = new ArrayList<>();
        Collections.addAll(topHashtags, result.getItems());

        listView.removeAllViews();
        addHashtags(listView, R.layout.hashtags_top_item, listItemClickListener, topHashtags, selectedHashtags);
    }

    private void onRecordHashtagsLoaded(HashtagsPager result) {
        // The selection views are rebuilt from scratch. The top list is requested only when none
        // is held, so the record load always comes before the top load.
        selectedHashtags = new ArrayList<>();
        Collections.addAll(selectedHashtags, result.getItems());

        selectionView.removeAllViews();
        addHashtags(selectionView, R.layout.hashtags_record_item, selectionItemClickListener, selectedHashtags, null);

        if (topHashtags == null) {
            requestLoaderActionWithOptionalInternet(TASK_HASHTAGS, HashtagsLoader.createArguments(1, PAGE_SIZE_HUGE));
        }
    }

    private final View.OnClickListener selectionItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any tap counts as an edit, even if later taps restore the original selection.
            changed = true;

            Hashtag hashtag = (Hashtag) view.getTag();

            // remove from view
            ((ViewGroup) view.getParent()).removeView(view);
            // remove from selection
            selectedHashtags.remove(hashtag);

            // show in tags
            View viewTag = listView.findViewWithTag(hashtag);
            if (viewTag != null) {
                viewTag.setVisibility(View.VISIBLE);
            }
        }
    };

    private final View.OnClickListener listItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            changed = true;
            Hashtag hashtag = (Hashtag) view.getTag();

            // hide from top list
            view.setVisibility(View.GONE);

            // add selection
            selectedHashtags.add(hashtag);
            // Arrays.asList wraps the single tag so the shared addHashtags path builds its
            // selection view with the selection click listener.
            addHashtags(selectionView, R.layout.hashtags_record_item, selectionItemClickListener, Arrays.asList(hashtag), null);
        }
    };

    /**
     * Inflates one view per hashtag into container. Entries found in hidden are still added, but
     * as GONE, so a later lookup by tag can reveal them. Passing null for hidden shows every
     * entry.
     */
    private void addHashtags(ViewGroup container, @LayoutRes int layoutId, View.OnClickListener onClickListener, Collection<Hashtag> hashtags, @Nullable Collection<Hashtag> hidden) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (Hashtag hashtag : hashtags) {
            View view = createHashtagView(inflater, container, layoutId, onClickListener, hashtag);

            // hide the ones listed as hidden
            if (hidden != null && hidden.contains(hashtag)) {
                view.setVisibility(View.GONE);
            }

            container.addView(view);
        }
    }

    @SuppressLint("SetTextI18n")
    private View createHashtagView(LayoutInflater inflater, ViewGroup container, @LayoutRes int layoutId, View.OnClickListener onClickListener, Hashtag hashtag) {

        // The cast needs the layout's root to be a TextView.
        TextView view = (TextView) inflater.inflate(layoutId, container, false);

        view.setText("#" + hashtag.getTag());
        // The stored Hashtag is what the click listeners read back and what findViewWithTag
        // matches on.
        view.setTag(hashtag);
        view.setOnClickListener(onClickListener);

        return view;
    }
}

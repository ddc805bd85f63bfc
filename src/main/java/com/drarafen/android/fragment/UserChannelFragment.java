/*
 * Shows a user's channel: profile picture, name, five stat counts and follow and fan toggles, with
 * a UserRecordsFragment for that user's records placed in the content area. Arguments from
 * createInstance are read in onCreate, and onCreateView binds the views and paints the toggles at
 * once from the passed UserRef or, when it is null, from statuses stored by userId.
 * onActivityCreated asks for the user load, and onInternetAvailable dispatches that loader and the
 * four follow and fan tasks by id; onDialogRetry re-enters the same method. Loader results go
 * through onUserLoaded and task results through onTaskFinished, and both end in updateUserViews,
 * which reads the follow and fan state afresh on every call.
 */
package com.drarafen.android.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.drarafen.android.R;
import com.drarafen.android.activity.UserChatActivity;
import com.drarafen.android.data.UserFanStatus;
import com.drarafen.android.data.UserFollowStatus;
import com.drarafen.android.loader.AddFanUserTask;
import com.drarafen.android.loader.BaseTask;
import com.drarafen.android.loader.FollowUserTask;
import com.drarafen.android.loader.MainUserLoader;
import com.drarafen.android.loader.RemoveFanUserTask;
import com.drarafen.android.loader.TaskResultListener;
import com.drarafen.android.loader.UnfollowUserTask;
import com.drarafen.android.model.User;
import com.drarafen.android.model.UserRef;
import com.drarafen.android.model.UserStats;
import com.drarafen.android.service.StorageService;
import com.drarafen.android.util.ModelUtils;

public class UserChannelFragment
    extends BaseLoaderFragment
    implements TaskResultListener
{
    /**
     * Identifies the user for the loader, the four tasks, the stored status lookups and the
     * records child; it is read only from the arguments.
     */
    private long userId;
    /**
     * Optional reference from the caller; when non-null it wins over storage for follow and fan
     * state, and over loadedUser for the name and the chat target.
     */
    private UserRef user;
    /**
     * Only passed on to UserRecordsFragment when the child is first added.
     */
    private String playRecordToken;
    /**
     * Null until MainUserLoader succeeds; it is the fallback for the name and for the chat target.
     */
    private User loadedUser;
    /**
     * Kept so onDestroyView can release the bound view fields.
     */
    private Unbinder unbinder;

    @BindView(R.id.user_channel_menu_follow) View followView;
    @BindView(R.id.user_channel_menu_fan) View fanView;
    @BindView(R.id.user_channel_profile_pic) ImageView picView;
    @BindView(R.id.user_channel_profile_fan_overlay) View fanOverlayView;
    @BindView(R.id.user_channel_profile_name) TextView nameView;
    @BindView(R.id.user_channel_followers_count) TextView followersCountView;
    @BindView(R.id.user_channel_following_count) TextView followingCountView;
    @BindView(R.id.user_channel_records_count) TextView recordsCountView;
    @BindView(R.id.user_channel_listens_count) TextView listensCountView;
    @BindView(R.id.user_channel_likes_count) TextView likesCountView;

    /**
     * Keys written here must match those read in onCreate and in onOpenChatClick; keeping the
     * values in the arguments Bundle lets them survive the fragment being recreated.
     */
    public static UserChannelFragment createInstance(long userId, UserRef user, String playRecordToken, boolean fromChat) {
        Bundle arguments = new Bundle();
        arguments.putLong("userId", userId);
        arguments.putParcelable("user", user);
        arguments.putString("playRecordToken", playRecordToken);
        arguments.putBoolean("fromChat", fromChat);

        UserChannelFragment instance = new UserChannelFragment();
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the fragment came from createInstance; without arguments getArguments() returns
        // null.
        userId = getArguments().getLong("userId");
        user = getArguments().getParcelable("user");
        playRecordToken = getArguments().getString("playRecordToken");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_channel, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Runs before any load finishes, so the name comes only from the passed user, or is null,
        // and follow and fan state come from user or storage.
        updateUserViews();

        // Shows the passed picture right away; onUserLoaded shows the loaded user's picture later.
        if(user != null) {
            ImageLoader.getInstance().displayImage(user.getImageUrl(), picView);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView, so onDialogRetry is only delivered while
        // the views are bound.
        EventBus.register(this);
        // Only on first creation: after a restore the child fragment manager brings the records
        // fragment back itself, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                .add(R.id.user_channel_content, UserRecordsFragment.createInstance(userId, playRecordToken))
                .commit();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        EventBus.unregister(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only asks for the load; the MainUserLoader case in onInternetAvailable is what starts
        // it.
        requestLoaderActionWithOptionalInternet(MainUserLoader.ID, MainUserLoader.createArguments(userId));
    }

    @Override
    protected void onInternetAvailable(int loaderId, Bundle arguments) {
        // Ids other than these five cases do nothing here, but updateUserViews still runs.
        switch (loaderId) {
            case MainUserLoader.ID: { // load user
                // initLoader reuses a live loader with this id rather than reloading, which is why
                // onLoadFinished destroys a failed loader before reporting the error.
                getLoaderManager().initLoader(loaderId, arguments, this);
                break;
            }
            case FollowUserTask.ID: { // follow
                // The fragment is the task's listener, so its result arrives in onTaskFinished.
                new FollowUserTask(this, arguments).execute();
                break;
            }
            case UnfollowUserTask.ID: { // unfollow
                new UnfollowUserTask(this, arguments).execute();
                break;
            }
            case AddFanUserTask.ID: { // add fan
                new AddFanUserTask(this, arguments).execute();
                break;
            }
            case RemoveFanUserTask.ID: { // remove fan
                new RemoveFanUserTask(this, arguments).execute();
                break;
            }
        }
        // Repaints straight after dispatch; onTaskFinished repaints again when a task ends.
        updateUserViews();
    }

    @Override
    protected void onInternetRequestCancel(int id, Bundle arguments) {
    }

    @Override
    @NonNull
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        // Only the user load goes through LoaderManager; follow and fan actions are tasks, so any
        // other id here throws.
        switch(id) {
            case MainUserLoader.ID: {
                return new MainUserLoader(getContext(), args);
            }
            default: {
                throw new IllegalArgumentException("Unsupported loader: " + id);
            }
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<TaskLoaderResult> loader, TaskLoaderResult result) {
        // Drops the result, before any view is touched, when isFragmentValid reports false.
        if (!isFragmentValid()) {
            return;
        }
        if(result.isSuccess()) {
            // The cast relies on MainUserLoader delivering a User as its data.
            onUserLoaded((User) result.getData());
        } else {
            // Destroying the failed loader makes a later initLoader with the same id start a fresh
            // load instead of handing back this error.
            getLoaderManager().destroyLoader(loader.getId());
            processLoaderError(loader, result);
        }
    }

    @Override
    public void onTaskFinished(BaseTask task, TaskLoaderResult result) {
        if (!isFragmentValid()) {
            return;
        }
        // Repaints on success and on error alike, because the state is read from the reference or
        // storage, not from the result.
        updateUserViews();
        if(result.isError()) {
            // The error is reported with the task's id and arguments, the same pair
            // onInternetAvailable dispatches on.
            processLoaderError(task.getId(), task.getArguments(), result);
        }
    }

    /**
     * Callback for dialogs retries
     * @param event retry parameters to handle operation proceed
     */
    @Subscribe
    public void onDialogRetry(DialogRetryEvent event) {
        if(event.match(this)) {
            onInternetAvailable(event.getId(), event.getArguments());
        }
    }

    @OnClick(R.id.user_channel_menu_close)
    public void onCloseClick() {
        getActivity().finish();
    }

    @OnClick(R.id.user_channel_menu_follow)
    public void onFollowClick() {
        // The current state picks the opposite action: followed leads to unfollow, otherwise
        // follow.
        if(isFollowedByMe()) {
            requestActionWithInternet(UnfollowUserTask.ID, UnfollowUserTask.createArguments(userId));
        } else {
            requestActionWithInternet(FollowUserTask.ID, FollowUserTask.createArguments(userId));
        }
    }

    @OnClick(R.id.user_channel_menu_fan)
    public void onFanClick() {
        if(isFannedByMe()) {
            requestActionWithInternet(RemoveFanUserTask.ID, RemoveFanUserTask.createArguments(userId));
        } else {
            requestActionWithInternet(AddFanUserTask.ID, AddFanUserTask.createArguments(userId));
        }
    }

    @OnClick(R.id.user_channel_chat)
    public void onOpenChatClick() {
        // When opened from a chat, finishing returns to that chat rather than opening a second
        // chat screen.
        if(getArguments().getBoolean("fromChat")) {
            getActivity().finish();
            return;
        } else if (user == null && loadedUser == null) {
            return;
        }

        Intent startIntent = new Intent(getContext(), UserChatActivity.class);
        // Prefers the passed reference and otherwise builds one from the loaded user; the check
        // above ensures one of them exists.
        startIntent.putExtra("User", user != null ? user : new UserRef(loadedUser));
        startIntent.putExtra("FromChannel", true);
        startActivity(startIntent);
    }

    private void onUserLoaded(User user) {
        loadedUser = user;

        Resources resources = getResources();
        UserStats stats = user.getStats();

        // The count is passed twice: once to choose the plural form and once to be formatted into
        // it, so 1 and 5 can give "1 follower" and "5 followers".
        followersCountView.setText(resources.getQuantityString(R.plurals.user_channel_followers, stats.getFollowersCount(), stats.getFollowersCount()));
        followingCountView.setText(resources.getQuantityString(R.plurals.user_channel_followings, stats.getFollowedsCount(), stats.getFollowedsCount()));
        recordsCountView.setText(resources.getQuantityString(R.plurals.user_channel_recordings, stats.getMicsCount(), stats.getMicsCount()));
        listensCountView.setText(resources.getQuantityString(R.plurals.user_channel_listens, stats.getListenCount(), stats.getListenCount()));
        likesCountView.setText(resources.getQuantityString(R.plurals.user_channel_likes, stats.getLikesCount(), stats.getLikesCount()));
        ImageLoader.getInstance().displayImage(user.getImageUrl(), picView);

        updateUserViews();
    }

    private void updateUserViews() {
        followView.setSelected(isFollowedByMe());
        boolean fannedByMe = isFannedByMe();
        fanView.setSelected(fannedByMe);
        // Before a load and without a passed user the name is null.
        nameView.setText(fannedByMe ? getString(R.string.user_channel_fan_name, getUsername()) : getUsername());
        fanOverlayView.setVisibility(fannedByMe ? View.VISIBLE : View.GONE);
    }

    private boolean isFannedByMe() {
        // A passed reference decides alone; without one, a missing stored status counts as not a
        // fan.
        if(user != null) {
            return ModelUtils.isFannedByMe(user);
        }
        UserFanStatus status = StorageService.getStatusById(UserFanStatus.class, userId);
        return status != null && status.isFan();
    }

    private boolean isFollowedByMe() {
        // Same precedence as isFannedByMe, using the stored follow status.
        if(user != null) {
            return ModelUtils.isFollowedByMe(user);
        }
        UserFollowStatus status = StorageService.getStatusById(UserFollowStatus.class, userId);
        return status != null && status.isFollowed();
    }

    private String getUsername() {
        if(user != null) {
            return user.getUsername();
        } else if(loadedUser != null) {
            return loadedUser.getUsername();
        }
        return null;
    }
}

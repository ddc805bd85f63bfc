/*
 * Offers share options for one record passed in the fragment arguments: a redrop to the user's
 * channel, a Facebook link share, an email link and a close button. The channel option goes
 * through the base class's internet request and then RecordRedropLoader. When the loader finishes,
 * the fragment either posts a success dialog or hands the failure to processLoaderError. The
 * fragment is registered on the event bus only between onViewCreated and onDestroyView, so retry
 * and close events from its dialogs reach it only while its view exists. Closing the success
 * dialog, or pressing close, finishes the hosting activity.
 */
package com.drarafen.android.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pelderix.android.support.event.DialogCloseEvent;
import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.fragment.AlertDialogFragment;
import com.pelderix.android.support.task.AlertDialogTask;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.squareup.otto.Subscribe;
import com.drarafen.android.App;
import com.drarafen.android.Constants;
import com.drarafen.android.R;
import com.drarafen.android.Session;
import com.drarafen.android.loader.RecordRedropLoader;
import com.drarafen.android.model.Record;
import com.drarafen.android.util.ModelUtils;

public class ShareRecordFragment extends BaseLoaderFragment {

    /**
     * The record travels as a Parcelable argument so it comes back with the fragment after
     * recreation; onCreate reads it under the same "record" key.
     */
    public static ShareRecordFragment createInstance(Record record) {
        Bundle args = new Bundle();
        args.putParcelable("record", record);
        ShareRecordFragment fragment = new ShareRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Record record;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null here only when the fragment was built through createInstance
        // or given equivalent arguments.
        record = getArguments().getParcelable("record");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_record, container, false);
        ButterKnife.bind(this, view);

        // For a logged-in user, the channel option is hidden when the record is already a redrop,
        // was redropped by this user, or belongs to this user. When nobody is logged in, the
        // option stays visible.
        if (Session.isLogged()) {
            if (record.isRedrop() ||
                    ModelUtils.isRedropByMe(record) ||
                    record.getUser().getId() == Session.getUserId()) {

                // The divider is hidden along with the option so no separator is left standing
                // alone.
                view.findViewById(R.id.share_record_channel).setVisibility(View.GONE);
                view.findViewById(R.id.share_record_channel_divider).setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.unregister(this);
    }

    @Override
    protected void onInternetAvailable(int id, Bundle args) {
        showPreloader();
        // restartLoader rather than initLoader, so a retry discards any earlier loader with this
        // id and runs again with the given arguments.
        getLoaderManager().restartLoader(id, args, this);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int loaderId, @Nullable Bundle args) {
        // The redrop loader is the only loader this fragment creates.
        if (loaderId != RecordRedropLoader.ID) {
            throw new IllegalArgumentException("Unsupported loader: " + loaderId);
        }

        return new RecordRedropLoader(getContext(), args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<TaskLoaderResult> loader,
                               TaskLoaderResult result) {

        // A result that arrives after the fragment is no longer valid is dropped, and the
        // preloader is left as it is.
        if (!isFragmentValid()) return;
        hidePreloader();

        // The loader is destroyed once its result is handled, so the loader manager does not
        // deliver the same result again when the fragment is recreated.
        getLoaderManager().destroyLoader(loader.getId());

        if (result.isSuccess()) {
            // The success dialog carries its own event id, so closing it finishes the activity in
            // onDialogClose.
            handler.post(AlertDialogTask.newInstance(this, new AlertDialogFragment.Builder()
                    .setEventId(Constants.ID_DIALOG_SHARE_RECORD_REDROP)
                    .setMessage(getString(R.string.share_record_channel_success))));
        }
        else {
            processLoaderError(loader, result);
        }
    }

    @Subscribe
    public void onDialogRetry(DialogRetryEvent event) {
        // Only retries for the redrop loader from this fragment run the redrop again.
        if (event.match(this, RecordRedropLoader.ID)) {
            // The event carries the loader id and arguments of the failed request, so the retry
            // redrops the same record.
            onInternetAvailable(event.getId(), event.getArguments());
        }
    }

    @Subscribe
    public void onDialogClose(DialogCloseEvent event) {
        if (event.match(this, Constants.ID_DIALOG_SHARE_RECORD_REDROP)) {
            getActivity().finish();
        }
    }

    @OnClick(R.id.share_record_channel)
    public void onShareToChannelClick() {

        // The analytics event is recorded before the internet request, so it counts every click,
        // including ones that never reach the loader.
        App.trackAnalyticsEvent("Recording", "Redrop");

        // The id and the arguments built here are what onInternetAvailable passes to
        // restartLoader, and what onCreateLoader checks.
        requestActionWithInternet(
                RecordRedropLoader.ID,
                RecordRedropLoader.createArguments(record.getId())
        );
    }

    @OnClick(R.id.share_record_facebook)
    public void onShareToFacebookClick() {

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(getShareUrl()))
                .setQuote(getString(R.string.share_record_message))
                .build();

        ShareDialog shareDialog = new ShareDialog(this);
        // AUTOMATIC lets the Facebook SDK choose between its native and web share dialogs.
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }

    @OnClick(R.id.share_record_email)
    public void onShareToEmailClick() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("message/rfc822");

            // Both parts are URI-encoded before formatting so that characters such as spaces or
            // "&" cannot break up the mailto query; for example, "Listen & share" becomes
            // "Listen%20%26%20share".
            String uri = String.format("mailto:?subject=%1$s&body=%2$s",
                    Uri.encode(getString(R.string.share_record_message)),
                    Uri.encode(getShareUrl()));

            intent.setData(Uri.parse(uri));
            startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder()
                    .setMessage(getString(R.string.share_no_email_app_message));
            builder.create().show(getFragmentManager(), "noEmailApp");
        }
        catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.share_record_close)
    public void onCloseClick() {
        getActivity().finish();
    }

    private String getShareUrl() {
        // The token is encoded before it is placed into the configured URL format, so characters
        // that are special in URLs stay literal.
        return getString(R.string.config_share_url, Uri.encode(record.getToken()));
    }

    @Override
    protected void onInternetRequestCancel(int id, Bundle args) {}
}

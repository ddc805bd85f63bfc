/*
 * A notification that slides down from the top after a record upload and offers share, delete,
 * add-hashtag and close actions. Timing runs through the inherited handler. One message hides the
 * view after a set lifetime. Hiding slides the view up and posts a second message that removes the
 * fragment after the 500 ms animation. The action buttons remove the fragment at once and open the
 * matching activity with the record or its id.
 */
package com.drarafen.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarafen.android.Constants;
import com.drarafen.android.R;
import com.drarafen.android.activity.DeleteRecordActivity;
import com.drarafen.android.activity.HashtagsActivity;
import com.drarafen.android.activity.ShareRecordActivity;
import com.drarafen.android.model.Record;

public class RecordUploadNotificationFragment extends BaseFragment {

    /**
     * Message codes for the inherited handler. Hide starts the slide-out, and remove takes the
     * fragment out of its manager.
     */
    private static final int ID_MESSAGE_HIDE_NOTIFICATION = 100;
    private static final int ID_MESSAGE_REMOVE_NOTIFICATION = 101;

    private Record record;

    public static RecordUploadNotificationFragment createInstance(Record record) {
        Bundle args = new Bundle();
        args.putParcelable("record", record);
        RecordUploadNotificationFragment fragment = new RecordUploadNotificationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        record = getArguments().getParcelable("record");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.record_upload_notification, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            // Measuring with unspecified sizes gives a height before layout. The view starts one
            // full height above its place and slides down over 500 ms.
            view.measure(0, 0);
            view.setTranslationY(-view.getMeasuredHeight());
            view.animate().translationY(0).setDuration(500).start();
        } else {
            // On recreation the view appears in place without animation, but it still gets a full
            // new lifetime.
            view.setTranslationY(0);
        }
        handler.sendEmptyMessageDelayed(ID_MESSAGE_HIDE_NOTIFICATION, Constants.RECORD_UPLOAD_NOTIFICATION_LIFETIME);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending messages so neither fires after the view is gone.
        handler.removeMessages(ID_MESSAGE_HIDE_NOTIFICATION);
        handler.removeMessages(ID_MESSAGE_REMOVE_NOTIFICATION);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The hide message counts as handled even when the fragment is no longer valid. The remove
        // message still falls through to the base handler after removing.
        if (msg.what == ID_MESSAGE_HIDE_NOTIFICATION) {
            if (isFragmentValid()) {
                onCloseClick();
            }
            return true;
        } else if (msg.what == ID_MESSAGE_REMOVE_NOTIFICATION && isFragmentValid()) {
            removeNotification();
        }
        return super.handleMessage(msg);
    }

    @OnClick(R.id.record_upload_notification_close)
    public void onCloseClick() {
        handler.removeMessages(ID_MESSAGE_HIDE_NOTIFICATION);
        // Removal is delayed by 500 ms to match the slide-out animation below. The pending
        // auto-hide is cancelled first, so it cannot start a second slide-out.
        handler.sendEmptyMessageDelayed(ID_MESSAGE_REMOVE_NOTIFICATION, 500);
        View view = getView();
        view.setTranslationY(0);
        view.animate().translationY(-view.getMeasuredHeight()).setDuration(500).start();
    }

    @OnClick(R.id.record_upload_notification_share)
    public void onShareClick() {
        removeNotification();
        Intent intent = new Intent(getActivity(), ShareRecordActivity.class);
        // The activities read the extras "Record" and "RecordId".
        intent.putExtra("Record", record);
        startActivity(intent);
    }

    @OnClick(R.id.record_upload_notification_delete)
    public void onDeleteClick() {
        removeNotification();
        Intent intent = new Intent(getActivity(), DeleteRecordActivity.class);
        intent.putExtra("RecordId", record.getId());
        startActivity(intent);
    }

    @OnClick(R.id.record_upload_notification_add_hashtag)
    public void onAddHashtagClick() {
        removeNotification();
        Intent intent = new Intent(getActivity(), HashtagsActivity.class);
        intent.putExtra("RecordId", record.getId());
        startActivity(intent);
    }

    private void removeNotification() {
        handler.removeMessages(ID_MESSAGE_HIDE_NOTIFICATION);
        handler.removeMessages(ID_MESSAGE_REMOVE_NOTIFICATION);
        // Allowing state loss lets removal work even after the activity has saved its state, as
        // when an action starts another activity.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

}

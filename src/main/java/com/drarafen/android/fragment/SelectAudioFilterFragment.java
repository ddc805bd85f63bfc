/*
 * Lists audio filters from a string resource array and, on a tap, opens RecordingActivity with the
 * chosen AudioEffectType. The recording's result is then passed on as the host activity's own
 * result, which also closes it. ids and titles are parallel arrays filled in onCreateView and
 * indexed by list position in the click handler.
 */
package com.drarafen.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.drarafen.android.R;
import com.drarafen.android.activity.RecordingActivity;
import com.drarafen.android.model.AudioEffectType;

public class SelectAudioFilterFragment extends BaseFragment {

    /**
     * Request code that marks results coming back from RecordingActivity.
     */
    private static final int ID_REQUEST_RECORDING = 100;

    private String[] titles;
    private String[] ids;
    private Unbinder unbinder;

    @BindView(R.id.select_audio_filter_list) ListView listView;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        View view = inflater.inflate(R.layout.select_audio_filter, container, false);
        unbinder = ButterKnife.bind(this, view);

        String[] values = getResources().getStringArray(R.array.audio_filters);
        ids = new String[values.length];
        titles = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // Each entry must contain a colon and is split at the first one. "abc:Some title"
            // gives id "abc" and title "Some title", and "a:b:c" gives id "a" and title "b:c".
            // Without a colon, indexOf returns -1 and substring throws.
            int index = values[i].indexOf(':');
            ids[i] = values[i].substring(0, index);
            titles[i] = values[i].substring(index + 1);
        }

        listView.setAdapter(new ArrayAdapter(getContext(), R.layout.select_audio_filter_item, R.id.audio_filters_item, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getContext(), RecordingActivity.class);
                // The id must match an AudioEffectType constant name exactly, or valueOf throws
                // IllegalArgumentException.
                intent.putExtra("AudioFilter", AudioEffectType.valueOf(ids[position]));
                startActivityForResult(intent, ID_REQUEST_RECORDING);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ID_REQUEST_RECORDING) {
            // Any result code, including a cancel, is forwarded, and the host activity then
            // finishes.
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.select_audio_filter_close)
    public void onCloseClick() {
        getActivity().finish();
    }
}

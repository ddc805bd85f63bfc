/*
 * Shows a chooser dialog whose two options open a record's external link, either as the Play
 * target or as the Spotify target. createInstance stores the RecordLinks in the arguments under
 * "links". onCreateDialog inflates the option rows and makes this fragment their click listener.
 * onClick reads the links back, opens the link type that matches the tapped row through UIUtils,
 * and closes the dialog.
 */
package com.drarafen.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.drarafen.android.R;
import com.drarafen.android.model.RecordLinkType;
import com.drarafen.android.model.RecordLinks;
import com.drarafen.android.util.UIUtils;

public class AudioLinksChooserDialogFragment extends DialogFragment implements View.OnClickListener {

	public static AudioLinksChooserDialogFragment createInstance(@NonNull RecordLinks recordLinks) {
		Bundle args = new Bundle();
		// The links live in the arguments so they outlast fragment recreation; onClick reads them
		// back under the same key.
		args.putParcelable("links", recordLinks);

		AudioLinksChooserDialogFragment fragment = new AudioLinksChooserDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		View optionsLayout = inflater.inflate(R.layout.dialog_audio_links_chooser, null, false);
		// Rows are plain views in a custom layout, so clicks come through View.OnClickListener and
		// not through dialog buttons.
		optionsLayout.findViewById(R.id.audio_links_chooser_item_play).setOnClickListener(this);
		optionsLayout.findViewById(R.id.audio_links_chooser_item_spotify).setOnClickListener(this);

		return new AlertDialog.Builder(context, getTheme())
			.setTitle(R.string.dialog_audio_links_chooser_title)
			.setView(optionsLayout)
			.create();
	}

	@Override
	public void onClick(View v) {
		RecordLinks recordLinks = getArguments().getParcelable("links");
		switch(v.getId()) {
			case R.id.audio_links_chooser_item_play:
				UIUtils.openExternalLink(getContext(), RecordLinkType.PLAY, recordLinks);
			break;
			case R.id.audio_links_chooser_item_spotify:
				UIUtils.openExternalLink(getContext(), RecordLinkType.SPOTIFY, recordLinks);
			break;
		}
		// Dismisses after every click, including one whose id matches neither case.
		this.dismiss();
	}

}

/*
 * Builds an alert dialog where the user types one or more hashtags and, on confirmation, posts
 * them on the shared event bus. onCreateDialog sets up the text field with an input filter, a
 * space-based tokenizer and a suggestions adapter, and registers this fragment as the listener for
 * both buttons. onClick then reads the field back from the shown dialog, splits it into distinct
 * tags and posts them as one AddHashtagEvent.
 */
package com.drarafen.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.MultiAutoCompleteTextView;

import com.pelderix.android.support.event.EventBus;
import com.drarafen.android.R;
import com.drarafen.android.adapter.HashtagsAdapter;
import com.drarafen.android.event.AddHashtagEvent;
import com.drarafen.android.text.MultiHashtagInputFilter;
import com.drarafen.android.text.SpaceTokenizer;

import java.util.Arrays;
import java.util.HashSet;

public class AddHashtagDialogFragment extends AppCompatDialogFragment implements DialogInterface.OnClickListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The layout is inflated without a parent because AlertDialog.Builder.setView attaches it
		// to the dialog later.
		View layout = inflater.inflate(R.layout.dialog_add_hashtag, null);

		MultiAutoCompleteTextView hashtagView = (MultiAutoCompleteTextView) layout.findViewById(R.id.add_hashtag);
		hashtagView.setFilters(new InputFilter[] { new MultiHashtagInputFilter() });
		hashtagView.setTokenizer(new SpaceTokenizer());
		hashtagView.setAdapter(new HashtagsAdapter(inflater));

		AlertDialog dialog = new AlertDialog.Builder(getContext(), getTheme())
			.setTitle(R.string.hashtags_add_title)
			.setView(layout)
			.setNegativeButton(R.string.dialog_button_cancel, this)
			.setPositiveButton(R.string.dialog_button_add, this)
			.create();

		// The dialog window resizes when the soft keyboard opens, so the field and buttons stay on
		// screen.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(DialogInterface.BUTTON_POSITIVE == which) {
			// The field is looked up in the live dialog, not kept in a member, so the text read is
			// what the user typed.
			MultiAutoCompleteTextView autoCompleteView = (MultiAutoCompleteTextView) getDialog().findViewById(R.id.add_hashtag);
			if(autoCompleteView.getText().length() > 0) {
				// Splits on runs of whitespace, and the HashSet then drops duplicates: "#a  #b #a"
				// gives the array [#a, #b, #a] and the set {#a, #b}.
				String[] hashtags = autoCompleteView.getText().toString().split("\\s+");
				if(hashtags.length > 0) {
					EventBus.getInstance().post(new AddHashtagEvent(new HashSet<>(Arrays.asList(hashtags))));
				}
			}
		}
		// Runs for either button, so both cancel and add close the dialog.
		dialog.dismiss();
	}

}

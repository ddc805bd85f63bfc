/*
 * Builds a dialog fragment with a retry button and a proceed button, both handled by the fragment
 * itself, and turns presses into events on the shared EventBus. The nested Builder fills a Bundle
 * that becomes the fragment's arguments. onCreateDialog and onClick read that Bundle back later,
 * so every value the dialog needs travels through it rather than through fields.
 */
package com.pelderix.android.support.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pelderix.android.support.event.DialogCloseEvent;
import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.util.ResourceHelper;

public class RetryDialogFragment extends BaseDialogFragment implements DialogInterface.OnClickListener
{
	/**
	 * Argument keys for custom button labels; when a key is absent, onCreateDialog falls back to a
	 * string looked up by name through ResourceHelper.
	 */
	protected static final String PARAM_BUTTON_RETRY = "BUTTON_RETRY";
	protected static final String PARAM_BUTTON_PROCEED = "BUTTON_PROCEED";

	public static class Builder
	{
		protected Bundle args = new Bundle();

		/**
		 * Each call makes a new fragment and hands it the builder's args Bundle.
		 */
		public RetryDialogFragment create()
		{
			RetryDialogFragment frag = new RetryDialogFragment();
			frag.setArguments(args);
			return frag;
		}

		/**
		 * Returns nothing, unlike the other setters, so it cannot be chained.
		 */
		public void setRetryButton(String text)
		{
			args.putString(PARAM_BUTTON_RETRY, text);
		}

		public void setProceedButton(String text)
		{
			args.putString(PARAM_BUTTON_PROCEED, text);
		}

		public Builder setTitle(String text)
		{
			args.putString(PARAM_TITLE, text);
			return this;
		}

		public Builder setMessage(String text)
		{
			return setMessage(text, false);
		}

		public Builder setMessage(String text, boolean asHTML)
		{
			args.putString(PARAM_MESSAGE, text);
			args.putBoolean(PARAM_HTML_MESSAGE, asHTML);
			return this;
		}

		public Builder setEventId(int eventId)
		{
			return setEventId(eventId, null);
		}

		/**
		 * A null arguments Bundle stores no event-arguments key, so onClick later gets null from
		 * getBundle and passes that into the event.
		 */
		public Builder setEventId(int eventId, Bundle arguments)
		{
			args.putInt(PARAM_EVENT_ID, eventId);

			if (arguments != null)
			{
				args.putBundle(PARAM_EVENT_ARGUMENTS, arguments);
			}

			return this;
		}

		public Builder showErrorIcon()
		{
			args.putString(PARAM_ICON_ATTRIBUTE, "alertDialogIcon");
			args.putInt(PARAM_ICON, android.R.drawable.ic_dialog_alert);
			return this;
		}

		public Builder setIcon(int icon)
		{
			if (icon != 0)
			{
				args.putInt(PARAM_ICON, icon);
			}
			return this;
		}

		public Builder setTheme(int theme)
		{
			if (theme != 0)
			{
				args.putInt(PARAM_THEME, theme);
			}
			return this;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle args = getArguments();

		FragmentActivity context = getActivity();

		AlertDialog.Builder dialogBuilder = createDialogBuilder();

		// Both buttons register this fragment as listener, so onClick receives BUTTON_POSITIVE for
		// retry and BUTTON_NEUTRAL for proceed.
		dialogBuilder.setPositiveButton(args.containsKey(PARAM_BUTTON_RETRY)
				? args.getString(PARAM_BUTTON_RETRY)
				: ResourceHelper.getString(context, "dialog_button_retry"), this);

		dialogBuilder.setNeutralButton(args.containsKey(PARAM_BUTTON_PROCEED)
				? args.getString(PARAM_BUTTON_PROCEED)
				: ResourceHelper.getString(context, "dialog_button_proceed"), this);

		return dialogBuilder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Bundle args = getArguments();

		// Without an event id no event is posted, and a button press only dismisses the dialog.
		if (args.containsKey(PARAM_EVENT_ID))
		{
			switch (which)
			{
				case DialogInterface.BUTTON_POSITIVE:
					
					EventBus.getInstance().post(
							new DialogRetryEvent(getActivity(), args.getInt(PARAM_EVENT_ID),
									args.getBundle(PARAM_EVENT_ARGUMENTS)));
					
					break;

				case DialogInterface.BUTTON_NEUTRAL:

					// Proceed is reported as a close event carrying the same id and arguments as
					// retry, so listeners tell the two apart by event type.
					EventBus.getInstance().post(
							new DialogCloseEvent(getActivity(), args.getInt(PARAM_EVENT_ID),
									args.getBundle(PARAM_EVENT_ARGUMENTS), false));

					break;
			}
		}
	}
}

/*
 * Wraps the showing of an alert dialog fragment in a Runnable, so it can be posted and run later,
 * after the host may have changed state. Factory methods pick a private subclass for an Activity
 * or a Fragment host. Each run checks the host with DialogTask's validity tests, builds a fresh
 * fragment from the stored builder and shows it under a tag that defaults to "message".
 */
package com.pelderix.android.support.task;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pelderix.android.support.fragment.AlertDialogFragment;

public abstract class AlertDialogTask extends DialogTask
{
	public static AlertDialogTask newInstance(FragmentActivity context, AlertDialogFragment.Builder dialogBuilder)
	{
		// The tag "message" names the shown fragment in the fragment manager, so a caller can look
		// it up with findFragmentByTag.
		return newInstance(context, dialogBuilder, "message");
	}
	
	public static AlertDialogTask newInstance(FragmentActivity context,
			AlertDialogFragment.Builder dialogBuilder, String tag)
	{
		return new MessageDialogTaskActivity(context, dialogBuilder, tag);
	}
	
	public static AlertDialogTask newInstance(Fragment context, AlertDialogFragment.Builder dialogBuilder)
	{
		return newInstance(context, dialogBuilder, "message");
	}
	
	public static AlertDialogTask newInstance(Fragment context,
			AlertDialogFragment.Builder dialogBuilder, String tag)
	{
		return new MessageDialogTaskFragment(context, dialogBuilder, tag);
	}
	
	private static class MessageDialogTaskActivity extends AlertDialogTask
	{
		private final FragmentActivity context;
		private final AlertDialogFragment.Builder dialogBuilder;
		private final String tag;
		
		public MessageDialogTaskActivity(FragmentActivity context,
				AlertDialogFragment.Builder dialogBuilder, String tag)
		{
			this.context = context;
			this.dialogBuilder = dialogBuilder;
			this.tag = tag;
		}

		@Override
		public void run()
		{
			// An invalid activity makes the task do nothing at all, and nothing reschedules it.
			if (isActivityValid(context))
			{
				try
				{
					dialogBuilder.create().show(context.getSupportFragmentManager(), tag);
				}

				// Just in case isActivityValid can't detect that the
				// activity is no longer valid.

				catch (IllegalStateException ise)
				{
				}
			}
		}
	}
	
	private static class MessageDialogTaskFragment extends AlertDialogTask
	{
		private final Fragment context;
		private final AlertDialogFragment.Builder dialogBuilder;
		private final String tag;
		
		public MessageDialogTaskFragment(Fragment context,
				AlertDialogFragment.Builder dialogBuilder, String tag)
		{
			this.context = context;
			this.dialogBuilder = dialogBuilder;
			this.tag = tag;
		}

		@Override
		public void run()
		{
			if (isFragmentValid(context))
			{
				try
				{
					// A Fragment host shows through its own fragment manager, and only after
					// isFragmentValid has also checked its view and its parent activity.
					dialogBuilder.create().show(context.getFragmentManager(), tag);
				}

				// Just in case isActivityValid can't detect that the
				// activity is no longer valid.

				catch (IllegalStateException ise)
				{
				}
			}
		}
	}
}

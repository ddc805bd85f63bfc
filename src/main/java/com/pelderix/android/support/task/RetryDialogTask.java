/*
 * Mirrors AlertDialogTask for retry dialogs: a Runnable that, when run, builds a
 * RetryDialogFragment from the stored builder and shows it if the Activity or Fragment host passes
 * DialogTask's checks. Factory methods choose the host-specific subclass and default the tag to
 * "retry".
 */
package com.pelderix.android.support.task;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pelderix.android.support.fragment.RetryDialogFragment;

public abstract class RetryDialogTask extends DialogTask
{
	public static RetryDialogTask newInstance(FragmentActivity context,
			RetryDialogFragment.Builder dialogBuilder)
	{
		return newInstance(context, dialogBuilder, "retry");
	}
	
	public static RetryDialogTask newInstance(FragmentActivity context,
			RetryDialogFragment.Builder dialogBuilder, String tag)
	{
		return new RetryDialogTaskActivity(context, dialogBuilder, tag);
	}
	
	public static RetryDialogTask newInstance(Fragment context,
			RetryDialogFragment.Builder dialogBuilder)
	{
		return newInstance(context, dialogBuilder, "retry");
	}
	
	public static RetryDialogTask newInstance(Fragment context,
			RetryDialogFragment.Builder dialogBuilder, String tag)
	{
		return new RetryDialogTaskFragment(context, dialogBuilder, tag);
	}
	
	/**
	 * Holds the activity directly, so the task keeps it referenced until the task itself is
	 * dropped.
	 */
	private static class RetryDialogTaskActivity extends RetryDialogTask
	{
		private final FragmentActivity context;
		private final RetryDialogFragment.Builder dialogBuilder;
		private final String tag;
		
		public RetryDialogTaskActivity(FragmentActivity context,
				RetryDialogFragment.Builder dialogBuilder, String tag)
		{
			this.context = context;
			this.dialogBuilder = dialogBuilder;
			this.tag = tag;
		}

		@Override
		public void run()
		{
			if (isActivityValid(context))
			{
				try
				{
					// Each run calls create again, so running the task twice can add two dialog
					// fragments under the same tag.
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
	
	private static class RetryDialogTaskFragment extends RetryDialogTask
	{
		private final Fragment context;
		private final RetryDialogFragment.Builder dialogBuilder;
		private final String tag;
		
		public RetryDialogTaskFragment(Fragment context,
				RetryDialogFragment.Builder dialogBuilder, String tag)
		{
			this.context = context;
			this.dialogBuilder = dialogBuilder;
			this.tag = tag;
		}

		@Override
		public void run()
		{
			// The Fragment host must not be detached, must still have a view, and its activity
			// must pass isActivityValid.
			if (isFragmentValid(context))
			{
				try
				{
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

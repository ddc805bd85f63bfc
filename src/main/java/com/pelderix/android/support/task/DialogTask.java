/*
 * Holds the host checks that the dialog tasks run before they show anything.
 */
package com.pelderix.android.support.task;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;

abstract class DialogTask implements Runnable
{
	protected static boolean isActivityValid(Activity context)
	{
		// isChangingConfigurations exists only from Honeycomb on, so older versions skip that part
		// of the check.
		return ((context != null) && !context.isFinishing() && !context.isRestricted() &&
				((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) || !context.isChangingConfigurations()));
	}
	
	protected static boolean isFragmentValid(Fragment context)
	{
		return (!context.isDetached() && (context.getView() != null)
				&& isActivityValid(context.getActivity()));
	}
}

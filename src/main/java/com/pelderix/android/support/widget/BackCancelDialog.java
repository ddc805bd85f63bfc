/*
 * A Dialog whose Back key always cancels it, firing any cancel listener, while its constructors
 * only forward to Dialog.
 */
package com.pelderix.android.support.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class BackCancelDialog extends Dialog {

	public BackCancelDialog(Context context) {
		super(context);
	}

	public BackCancelDialog(Context context, int theme) {
		super(context, theme);
	}

	public BackCancelDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	@Override
	 public void onBackPressed() {
		 // No cancelable check is made here, so Back cancels the dialog even after
		 // setCancelable(false).
		 cancel();
	 }
}

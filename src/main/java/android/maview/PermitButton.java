package android.maview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.maview.permission.PermissionsDeniedEvent;
import android.maview.permission.PermissionsEngine;
import android.maview.permission.PermissionsGrantedEvent;
import android.util.AttributeSet;
import android.view.View;

import com.squareup.otto.Subscribe;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Simple override of {@link android.maview.Button} used for interception {@link View.OnClickListener} and permission check.
 *
 * After that, the original OnClickListener will be fired only if permission granted.
 * Otherwise, the system will request permission in usual way.
 * <p>
 * Attributes are defined by the {@link android.maview.R.styleable#PermitButton} styleable.
 * </p>
 *
 */
public class PermitButton extends Button
{
	/**
	 * Subscribed through PermissionsEngine only while the button is attached. It replays the
	 * delegate click only for grants carrying this button's request code, so grants for other
	 * requests are ignored, and only once all of the button's permissions are held, so a partial
	 * grant does not click.
	 */
	private final Object eventListener = new Object()
	{
		@SuppressWarnings("unused")
		@Subscribe
		public void onPermissionsGranted(PermissionsGrantedEvent event)
		{
			if (delegateClickListener != null
					&& event.getRequestCode() == requestCode
					&& EasyPermissions.hasPermissions(getContext(), permissions)) {
				delegateClickListener.onClick(PermitButton.this);
			}
		}

		/**
		 * Permanently denied permissions cannot be requested again, so after such a denial the only
		 * route is the app settings screen. With showSettings false, the click is dropped.
		 */
		@SuppressWarnings("unused")
		@Subscribe
		public void onPermissionsDenied(PermissionsDeniedEvent event)
		{
			if (showSettings && event.getRequestCode() == requestCode && getContext() instanceof Activity
					&& EasyPermissions.somePermissionPermanentlyDenied((Activity) getContext(), event.getPermissions())) {
				new AppSettingsDialog.Builder((Activity) getContext()).setRationale(rationale).build().show();
			}
		}
	};

	/**
	 * Holds the caller's listener. The listener actually set on the superclass is always
	 * PermitClickListener.
	 */
	private OnClickListener delegateClickListener;
	private String[] permissions;
	private String rationale;
	/**
	 * Stays 0 when neither the attribute nor setRequestCode supplies a value.
	 */
	private int requestCode;
	private boolean showSettings = true;

	public PermitButton(Context context)
	{
		super(context);

		init(context, null);
	}

	public PermitButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init(context, attrs);
	}

	public PermitButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		init(context, attrs);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Paired with the unregister in onDetachedFromWindow, so only attached buttons react to
		// grant events.
		PermissionsEngine.registerWithEvents(eventListener);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		PermissionsEngine.unregisterFromEvents(eventListener);
	}

	protected void init(Context context, AttributeSet attrs)
	{
		// Must go through super, because this class's setOnClickListener only stores the delegate
		// and would leave clicks unintercepted.
		super.setOnClickListener(new PermitClickListener());
		if (attrs == null) {
			return;
		}

		TypedArray attributes = context.obtainStyledAttributes(attrs,
				android.maview.R.styleable.PermitButton, 0, 0);
		try {

			if (attributes.hasValue(android.maview.R.styleable.PermitButton_permissions)) {
				// Comma-separated list with optional whitespace after each comma: "a, b,c" gives
				// [a, b, c].
				permissions = attributes.getString(android.maview.R.styleable.PermitButton_permissions).split(",\\s*");
			}

			if (attributes.hasValue(android.maview.R.styleable.PermitButton_rationale)) {
				rationale = attributes.getString(android.maview.R.styleable.PermitButton_rationale);
			}

			if (attributes.hasValue(android.maview.R.styleable.PermitButton_requestCode)) {
				requestCode = attributes.getInt(android.maview.R.styleable.PermitButton_requestCode, 0);
			}

			if (attributes.hasValue(android.maview.R.styleable.PermitButton_showSettings)) {
				showSettings = attributes.getBoolean(android.maview.R.styleable.PermitButton_showSettings, showSettings);
			}
		}
		finally {
			// The TypedArray is recycled even when reading an attribute throws.
			attributes.recycle();
		}
	}

	/**
	 * Sets a listener to be invoked when this PermitButton is clicked.
	 * When using permission mechanism, resulted listener can be invoked
	 * by system only if needed permission already granted.
	 * Otherwise system request permission, along with displaying descriptive dialog with given rationale.
	 * You can provide permission result processing in activity or fragment
	 * or better - subscribe for {@link PermissionsGrantedEvent} event.
	 * Important step: in your target activity override 'onRequestPermissionsResult' as follows:
	 *
	 * <p><code>
	 *
	 *     &#64;Override public void onRequestPermissionsResult(int requestCode, &#64;NonNull String[] permissions, &#64;NonNull int[] grantResults)
	 *     {
	 *         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	 *
	 *         // Forward results to PermissionsEngine
	 *         PermissionsEngine.onRequestPermissionsResult(requestCode, permissions, grantResults);
	 *     }
	 * </code></p>
	 *
	 * <p><code>
	 *
	 *     &#64;SuppressWarnings("unused")
	 *     &#64;Subscribe
	 *     public void onPermissionsGranted(PermissionsGrantedEvent event)
	 *     {
	 *     	   // ...
	 *     	   switch (event.getRequestCode()) {
	 *     	      case requestCode: // Here goes specific case code according to button's attributes
	 *     	          // ...
	 *     	   }
	 *     }
	 * </code></p>
	 *
	 * @param l The {@link OnClickListener} to attach to this view
	 */
	@Override
	public void setOnClickListener(OnClickListener l)
	{
		// Stored rather than passed to the superclass. Clicks reach it only through
		// PermitClickListener, after the permission check.
		this.delegateClickListener = l;
	}

	/**
	 * @return getter for requestCode, see {@link android.maview.R.styleable#PermitButton_requestCode}
	 */
	public int getRequestCode()
	{
		return requestCode;
	}

	/**
	 * Setter for requestCode
	 *
	 * @param requestCode request code associated with permission request
	 */
	public void setRequestCode(int requestCode)
	{
		this.requestCode = requestCode;
	}

	/**
	 * @return getter for rationale, see {@link android.maview.R.styleable#PermitButton_rationale}
	 */
	public String getRationale()
	{
		return rationale;
	}

	/**
	 * Setter for rationale
	 *
	 * @param rationale the rationale to display on dialog
	 */
	public void setRationale(String rationale)
	{
		this.rationale = rationale;
	}

	/**
	 * @return getter for permissions, see {@link android.maview.R.styleable#PermitButton_permissions}
	 */
	public String[] getPermissions()
	{
		return permissions;
	}

	/**
	 * Setter for permissions
	 *
	 * @param permissions list of permissions
	 */
	public void setPermissions(String... permissions)
	{
		this.permissions = permissions;
	}

	/**
	 * Sits in front of the delegate. It runs the delegate at once when all permissions are held,
	 * and otherwise requests them (the settings follow a permanent denial). That needs an Activity
	 * context, so with any other context a click without permissions does nothing.
	 */
	private class PermitClickListener implements OnClickListener
	{
		@Override
		public void onClick(final View view)
		{
			if (delegateClickListener == null) {
				return;
			}

			if (EasyPermissions.hasPermissions(getContext(), permissions)) {
				delegateClickListener.onClick(view);
			}
			else if (getContext() instanceof Activity){

				// Do not have permissions, request them now
				// The result arrives later as a PermissionsGrantedEvent, which fires the
				// delegate through eventListener, provided the activity forwards results to
				// PermissionsEngine.
				EasyPermissions.requestPermissions((Activity) getContext(), rationale, requestCode, permissions);
			}
		}
	}
}

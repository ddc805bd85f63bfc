package android.maview.permission;

import android.support.annotation.NonNull;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionsEngine
{
	/**
	 * One static bus for all permission events. ThreadEnforcer.MAIN makes register, unregister and
	 * post throw when called off the main thread.
	 */
	private static Bus eventBus = new Bus(ThreadEnforcer.MAIN);

	private static EasyPermissions.PermissionCallbacks permissionCallbacks = new EasyPermissions.PermissionCallbacks()
	{
		@Override public void onPermissionsGranted(int requestCode, List<String> perms)
		{
			eventBus.post(new PermissionsGrantedEvent(requestCode, perms));
		}

		@Override public void onPermissionsDenied(int requestCode, List<String> perms)
		{
			eventBus.post(new PermissionsDeniedEvent(requestCode, perms));
		}

		// Left empty, because events are posted from the granted and denied callbacks instead.
		@Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
		{

		}
	};

	/**
	 * Package-private constructor; every member is static.
	 */
	PermissionsEngine()
	{
	}

	/**
	 * Register listener with permission events
	 *
	 * @param listener listener object
	 */
	public static void registerWithEvents(Object listener)
	{
		eventBus.register(listener);
	}

	/**
	 * Unregister listener from permission events
	 *
	 * @param listener listener object
	 */
	public static void unregisterFromEvents(Object listener)
	{
		try {
			// Otto throws when unregistering an object that is not registered. The exception is
			// swallowed so a detach without a prior registration has no effect.
			eventBus.unregister(listener);
		}
		catch (Exception ignored) {
		}
	}

	/**
	 * Forwards a permission request result to EasyPermissions, which posts
	 * {@link PermissionsGrantedEvent} or {@link PermissionsDeniedEvent} to registered listeners.
	 *
	 * @param requestCode  requestCode argument to permission result callback
	 * @param permissions  permissions argument to permission result callback
	 * @param grantResults grantResults argument to permission result callback
	 */
	public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionCallbacks);
	}
}

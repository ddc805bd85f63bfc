/*
 * PermissionsEngine posts this when EasyPermissions reports a denial; listeners compare
 * getRequestCode with their own code and can inspect the denied permission names.
 */
package android.maview.permission;

import java.util.List;

@SuppressWarnings("unused")
public class PermissionsDeniedEvent
{
	private final int requestCode;
	private final List<String> permissions;

	public PermissionsDeniedEvent(int requestCode, List<String> permissions)
	{
		this.requestCode = requestCode;
		this.permissions = permissions;
	}

	public int getRequestCode()
	{
		return requestCode;
	}

	public List<String> getPermissions()
	{
		return permissions;
	}
}

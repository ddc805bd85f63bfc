/*
 * PermissionsEngine posts this when EasyPermissions reports granted permissions; listeners compare
 * getRequestCode with their own request code before acting on the grant.
 */
package android.maview.permission;

import java.util.List;

@SuppressWarnings("unused")
public class PermissionsGrantedEvent
{
	private final int requestCode;
	private final List<String> permissions;

	public PermissionsGrantedEvent(int requestCode, List<String> permissions)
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

package product.clicklabs.jugnoo.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Runtime permissions.
 */
public class PermissionCommon {

	/** Whether the app holds the permission (an android.Manifest.permission name). */
	public static boolean isGranted(String permission, Context context) {
		// This only checks the grant; it never asks the user.
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}
}

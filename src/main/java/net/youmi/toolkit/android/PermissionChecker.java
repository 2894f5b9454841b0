/*
 * Wraps Context.checkCallingOrSelfPermission with one named helper per permission the code
 * consults. Each helper passes a Manifest.permission constant to hasPermission, which reports true
 * for any result except PERMISSION_DENIED and also whenever the check itself throws.
 */
package net.youmi.toolkit.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Utility class to check whether the application holds a permission.
 * A failing check is treated as granted.
 */
class PermissionChecker {
	
	/** Returns true unless the permission is denied */
	private static boolean hasPermission(Context context, String permission) {
		try {
			// Reports granted if either the calling process during IPC or this app holds the
			// permission.
			int result = context.checkCallingOrSelfPermission(permission);
			// Only PERMISSION_DENIED counts as missing; PERMISSION_GRANTED or any other code
			// returns true.
			if (result != PackageManager.PERMISSION_DENIED) {
				return true;
			}
			return false;
		} catch (Exception e) {
			// E.g. a null context throws NullPointerException here and the method still returns
			// true.
			return true;
		}		
	}
	
	/** Returns true if the INTERNET permission is already granted */
	protected static boolean hasInternetPermission(Context context) {
		// INTERNET is a normal permission, so it is granted at install whenever the manifest
		// declares it.
		return hasPermission(context, Manifest.permission.INTERNET);
	}
	
	/** Returns true if the READ_PHONE_STATE permission is already granted */
	protected static boolean hasPhoneStatePermission(Context context) {
		// On Android 6.0 and later, dangerous permissions such as this one can also be denied at
		// run time, so the result can change while the app runs.
		return hasPermission(context, Manifest.permission.READ_PHONE_STATE);
	}
	
	/** Returns true is the ACCESS_WIFI_STATE permission is granted */
	protected static boolean hasWifiStatePermission(Context context) {
		return hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE);
	}
	
	/** Returns true is the VIBRATE permission is granted */
	protected static boolean hasVibratePermission(Context context) {
		return hasPermission(context, Manifest.permission.VIBRATE);
	}
	
	/** Returns true if the ACCESS_COARSE_LOCATION permission is granted */
	protected static boolean hasCoarseLocationPermission(Context context) {
		return hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
	}
	
	/** Returns true if the ACCESS_FINE_LOCATION permission is granted */
	protected static boolean hasFineLocationPermission(Context context) {
		return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
	}
	
	/** Returns true is the ACCESS_NETWORK_STATE premission is granted */
	static boolean hasNetworkStatePermission(Context context) {
		return hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
	}
	
	/** Returns true if the WRITE_EXTERNAL_STORAGE permission is granted */	
	static boolean hasStorageWritePermission(Context context) {
		return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}
}

/*
 * Builds a new CacheConfig for the small cache on each call, choosing external or internal cache
 * storage by the write permission.
 */
package net.youmi.toolkit.android;

import android.content.Context;

import java.io.File;

/** The toolkit's caches: on the SD card when the app may write there, else in the app's cache directory. */
class CacheSDManager
{
	/**
	 * 512 KB.
	 */
	static final long SMALL_CACHE_MAX_SIZE = 512 * 1024;
	/**
	 * 7 × 24 × 3600 × 1000 = 604,800,000 ms, seven days.
	 */
	static final long SMALL_CACHE_MAX_AGE = 7 * 24 * 3600 * 1000L;

	/** The cache of push icons */
	static CacheConfig getSmallCache()
	{
		// Needs YoumiToolkit.appContext set first; a null context throws here.
		Context context = YoumiToolkit.appContext;
		File root = PermissionChecker.hasStorageWritePermission(context) ? context.getExternalCacheDir()
				: context.getCacheDir();
		return new CacheConfig(new File(root, "toolkit_small").getPath(), SMALL_CACHE_MAX_SIZE, SMALL_CACHE_MAX_AGE);
	}
}

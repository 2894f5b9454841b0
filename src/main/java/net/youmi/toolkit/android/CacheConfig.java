/*
 * Maps each URL to the same file on every call, so hasCache, getBitmap and a loader writing that
 * URL all meet at one path.
 */
package net.youmi.toolkit.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/** A cache directory: its files are named by the md5 of their URL, kept within maxSize bytes and maxAge ms. */
class CacheConfig
{
	final String directory;
	final long maxSize;
	final long maxAge;

	CacheConfig(String directory, long maxSize, long maxAge)
	{
		this.directory = directory;
		this.maxSize = maxSize;
		this.maxAge = maxAge;
	}

	File fileFor(String url)
	{
		return new File(directory, Md5Hasher.md5(url));
	}

	boolean hasCache(String url)
	{
		return fileFor(url).exists();
	}

	Bitmap getBitmap(String url)
	{
		// Returns null when the file is missing or cannot be decoded as an image.
		return BitmapFactory.decodeFile(fileFor(url).getPath());
	}

	/** A file older than the cache's maxAge is marked for removal */
	static boolean shouldDelete(CacheConfig cache, File file)
	{
		// With a maxAge of 7 days, a file modified 8 days ago is due. A missing file has
		// lastModified 0 and always counts as expired.
		return System.currentTimeMillis() - file.lastModified() > cache.maxAge;
	}
}

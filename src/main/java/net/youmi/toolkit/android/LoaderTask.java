/*
 * Subclasses judge validity: validateFile for a file already cached, validateData for fresh bytes
 * before they are written. load tries the cache, otherwise downloads the whole body into memory,
 * writes it and starts a CacheCleanupTask.
 */
package net.youmi.toolkit.android;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/** Downloads a URL into its cache's directory, keeping it only when the loader accepts the data. */
abstract class LoaderTask
{
	protected final CacheConfig cache;

	LoaderTask(CacheConfig cache)
	{
		this.cache = cache;
	}

	protected abstract boolean validateData(byte[] data);

	protected abstract boolean validateFile(File file);

	/** Returns true when the URL's content is in the cache and valid; a new file starts a clean-up of the cache */
	boolean load(String url)
	{
		try
		{
			File file = cache.fileFor(url);
			// A cached file that fails validateFile is downloaded again and overwritten.
			if (file.exists() && validateFile(file))
			{
				return true;
			}
			byte[] data = CommandRequest.readAll(new URL(url).openStream());
			// Rejected data is never written, so any older file stays as it was.
			if (!validateData(data))
			{
				return false;
			}
			// Creates the cache directory on the first write.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try
			{
				out.write(data);
			}
			finally
			{
				out.close();
			}
			// Cleanup runs only after a new file is written, on a new thread each time; a cache
			// hit never triggers it.
			new Thread(new CacheCleanupTask(cache)).start();
			return true;
		}
		catch (Throwable t)
		{
			LogHelper.warn("load " + url + " failed: " + t);
			return false;
		}
	}
}

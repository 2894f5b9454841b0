/*
 * Downloads an ad's APK on the shared background thread and hashes it while writing. Only when the
 * hash matches does it start the system installer and report the click through PushManager.
 * initialize is the entry point: it refuses ads that cannot be downloaded and queues
 * downloadAndInstall with the application context, so the queued task keeps no reference to the
 * caller.
 */
package net.youmi.toolkit.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Downloads an ad's APK off the main thread, checks its md5, hands it to Android's installer and reports the click.
 * Reads AppInfo as TKService and TKActivity fill it: packageName is the download URL, path the package name,
 * downloadUrl the md5, name the push's secret, size the click type (2 update, 4 new).
 */
class ApkDownloader
{
	/**
	 * Returns false without queuing anything when the AppInfo cannot be downloaded and installed;
	 * true only means the task was queued, not that the install happened.
	 */
	boolean initialize(Context context, final AppInfo appInfo)
	{
		if (!appInfo.canDownloadAndInstall())
		{
			return false;
		}
		final Context appContext = context.getApplicationContext();
		BackgroundExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				downloadAndInstall(appContext, appInfo);
			}
		});
		return true;
	}

	private void downloadAndInstall(Context context, AppInfo appInfo)
	{
		try
		{
			File dir = PermissionChecker.hasStorageWritePermission(context) ? context.getExternalFilesDir(null)
					: context.getFilesDir();
			// Named by the package name, so a later download of the same app overwrites the
			// earlier file.
			File apk = new File(dir, appInfo.getPath() + ".apk");
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			InputStream in = new URL(appInfo.getPackageName()).openStream();
			OutputStream out = new FileOutputStream(apk);
			try
			{
				byte[] buffer = new byte[8192];
				int len;
				// Digest and file are fed from the same buffer, so the hash covers exactly the
				// bytes written and the file is never read back.
				while ((len = in.read(buffer)) != -1)
				{
					md5.update(buffer, 0, len);
					out.write(buffer, 0, len);
				}
			}
			finally
			{
				in.close();
				out.close();
			}
			// BigInteger drops leading zero bytes, so %032x pads back to 32 hex digits: a digest
			// starting 0x00 0x1f prints as 1f... and is restored to 001f....
			String sum = String.format("%032x", new BigInteger(1, md5.digest()));
			// On a mismatch the file is deleted and nothing is installed or reported.
			if (!sum.equalsIgnoreCase(appInfo.getDownloadUrl()))
			{
				LogHelper.warn("md5 of " + appInfo.getPath() + " is " + sum + ", not " + appInfo.getDownloadUrl());
				apk.delete();
				return;
			}
			// Readable by all so that the installer can open a file in the app's private storage.
			apk.setReadable(true, false);
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			// NEW_TASK is required because the context is the application context, not an
			// activity.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(install);
			PushManager.sendPushClkLog(context, appInfo.getName(), appInfo.getSize());
		}
		catch (Throwable t)
		{
			// Any failure, from the network to a missing installer, ends here and is only logged;
			// no click is reported.
			LogHelper.warn("download of " + appInfo.getPath() + " failed: " + t);
		}
	}
}

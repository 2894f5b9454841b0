/*
 * Wraps android.util.Log. All methods except warnWithTag use the fixed TAG, so filtering on that
 * tag shows the toolkit's lines.
 */
package net.youmi.toolkit.android;

import android.util.Log;

/** Writes the toolkit's log lines under its tag. */
class LogHelper
{
	static final String TAG = "YOUMIToolkit";

	static void debug(String msg)
	{
		Log.d(TAG, msg);
	}

	static void info(String msg)
	{
		Log.i(TAG, msg);
	}

	static void warn(String msg)
	{
		Log.w(TAG, msg);
	}

	static void warnWithTag(String tag, String msg)
	{
		Log.w(tag, msg);
	}
}

/*
 * reg, unreg and click reports are queued on BackgroundExecutor's single thread, and polling runs
 * on its own scheduled thread. Answers come back through handleUnregResult and handlePollResult.
 * The latter starts TKService once per push, with the push encrypted under its package and a fresh
 * salt. polling is the only shared state and is guarded by the class lock in startPushService.
 */
package net.youmi.toolkit.android;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/** Registers the device for pushes, polls for them and hands each to TKService; reports clicks and gone targets. */
class PushManager
{
	static final long POLL_INTERVAL_MINUTES = 10;

	/**
	 * Separate from BackgroundExecutor, so polls and queued downloads do not wait on each other.
	 */
	private static final ScheduledExecutorService poller = Executors.newSingleThreadScheduledExecutor();
	private static ScheduledFuture polling;

	static void reg(Context context)
	{
		final Context appContext = context.getApplicationContext();
		BackgroundExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				LogHelper.debug("reg: " + new PushCommand(appContext, "reg").perform());
			}
		});
	}

	/** Polls at once and then every POLL_INTERVAL_MINUTES; a new start replaces the running one. */
	static synchronized void startPushService(Context context)
	{
		if (polling != null)
		{
			// cancel(false) lets a poll already in progress finish and drops only the later runs.
			polling.cancel(false);
		}
		// A fixed delay counts the ten minutes from the end of one poll to the start of the next.
		// An exception thrown by a run stops all later runs.
		polling = poller.scheduleWithFixedDelay(new PollPushTask(context.getApplicationContext()), 0,
				POLL_INTERVAL_MINUTES, TimeUnit.MINUTES);
	}

	static void unreg(Context context, String pushPackage)
	{
		BackgroundExecutor.execute(new UnregisterPushTask(context.getApplicationContext(), pushPackage));
	}

	static void sendPushClkLog(Context context, String secret, int clickType)
	{
		BackgroundExecutor.execute(new PushClickTask(context.getApplicationContext(), secret, clickType));
	}

	static void handleUnregResult(JSONObject result)
	{
		// A missing c reads as CONNECTION_FAILED, which is what the log shows for an unparsed
		// answer.
		LogHelper.debug("unreg answered " + Util_Network_JsonUtil.optInt(result, "c", TKException.CONNECTION_FAILED));
	}

	/** Caches each push's icon and starts TKService with the push, encrypted with its package as password. */
	static void handlePollResult(Context context, JSONObject result)
	{
		JSONArray pushes = Util_Network_JsonUtil.optJSONArray(result, "data", null);
		// Nothing is started unless c is 0 and data is an array.
		if (Util_Network_JsonUtil.optInt(result, "c", TKException.CONNECTION_FAILED) != 0 || pushes == null)
		{
			return;
		}
		for (int i = 0; i < pushes.length(); i++)
		{
			JSONObject push = Util_Network_JsonUtil.optJSONObjectAt(pushes, i, null);
			// Entries that are not objects are skipped.
			if (push == null)
			{
				continue;
			}
			String iconUrl = Util_Network_JsonUtil.optString(Util_Network_JsonUtil.optJSONObject(push, "aps", null),
					"icon-url", "");
			if (!iconUrl.equals(""))
			{
				// The icon is fetched synchronously on the polling thread before TKService is
				// started, so it is already cached when the notification is built.
				new BitmapLoader(CacheSDManager.getSmallCache()).load(iconUrl);
			}
			String pushPackage = Util_Network_JsonUtil.optString(push, "pn", "");
			// A fresh salt for each push travels in the intent next to the ciphertext. The package
			// is both the password and the pushPackage extra, so the receiver needs both extras to
			// decrypt.
			byte[] salt = PbeDesCipher.randomSalt();
			Intent intent = new Intent(context, TKService.class);
			intent.putExtra("type", "push");
			intent.putExtra("pushJsonObject", PbeDesCipher.encryptString(push.toString(), pushPackage, salt));
			intent.putExtra("pushPackage", pushPackage);
			intent.putExtra("pushSalt", salt);
			context.startService(intent);
		}
	}
}

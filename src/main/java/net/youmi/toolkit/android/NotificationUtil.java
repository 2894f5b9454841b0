/*
 * notify turns the push's uri into a click intent aimed at TKService and builds the notification,
 * on a channel from Android O on. It posts the notification under pid through NotificationHelper.
 * Any failure is logged and reported as false.
 */
package net.youmi.toolkit.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

/** Shows a push as a notification whose click hands the push's uri extras to TKService. */
class NotificationUtil
{
	static final String CHANNEL_ID = "toolkit_push";

	static boolean notify(Context context, Bitmap bitmap, int iconId, String ticker, String title, String message,
			long when, int autoCancel, String uri, int sound, int vibrate, int pid)
	{
		try
		{
			// The uri is parsed as an intent so that its extras, such as type and secret, travel
			// with the click; setClass then forces TKService whatever component the uri named.
			Intent click = Intent.parseUri(uri, 0);
			click.setClass(context, TKService.class);
			// pid as the request code keeps one PendingIntent per push, and UPDATE_CURRENT
			// refreshes its extras when the same pid comes again.
			PendingIntent contentIntent = PendingIntent.getService(context, pid, click,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Creating a channel with an existing id does not duplicate it, so this runs on
				// every notification.
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
						NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(context, CHANNEL_ID);
			}
			else
			{
				builder = new Notification.Builder(context);
			}
			// An iconId of 0 falls back to the app's own icon, because a notification needs a
			// small icon.
			builder.setSmallIcon(iconId != 0 ? iconId : context.getApplicationInfo().icon).setTicker(ticker)
					.setContentTitle(title).setContentText(message).setWhen(when).setAutoCancel(autoCancel != 0)
					.setContentIntent(contentIntent);
			if (bitmap != null)
			{
				builder.setLargeIcon(bitmap);
			}
			// Only the sound and vibrate defaults are set. Vibration is dropped without a word
			// when the app lacks the permission.
			int defaults = 0;
			if (sound != 0)
			{
				defaults |= Notification.DEFAULT_SOUND;
			}
			if (vibrate != 0 && PermissionChecker.hasVibratePermission(context))
			{
				defaults |= Notification.DEFAULT_VIBRATE;
			}
			builder.setDefaults(defaults);
			// Posted under pid, so a later push with the same pid replaces this notification.
			return NotificationHelper.notifyById(context, pid, builder.build());
		}
		catch (Throwable t)
		{
			LogHelper.warn("notify failed: " + t);
			return false;
		}
	}
}

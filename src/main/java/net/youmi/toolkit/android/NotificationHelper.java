/*
 * Posts and cancels Android notifications through the system NotificationManager, folding a type
 * into the ID so one base ID can exist once per type. The WithType methods compute the combined ID
 * and delegate to the ById methods, so notify and cancel must use the same type to reach the same
 * notification. Every method catches all Throwables and reports failure as false instead of
 * throwing.
 */
package net.youmi.toolkit.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * <p>Wrapper class for posting and cancelling notifications. A notification type offsets the
 * notification ID: type 1 adds 100000, type 2 adds 200000, any other type adds nothing.</p>
 */
class NotificationHelper {
	
	/** Issue a notification using a notification ID and a notification type */
	static boolean notifyWithType(Context context, int notificationId, int notificationType, Notification notification) {
		try {
			int fullNotificationId = computeNotificationId(notificationId,notificationType);
			return notifyById(context,fullNotificationId,notification);
		} catch (Throwable t) {
			return false;
		}
	}
	
	
	/** Issue a notification using a notification ID */
	static boolean notifyById(Context context, int notificationId, Notification notification) {
		try {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(notificationId, notification);
			// true only means the call returned without throwing.
			return true;
		} catch (Throwable t) {
			return false;
		}
	}
	
	/**
	 * <p>Combine a numeric notification ID and notification type into a computed notification ID.</p>
	 */	
	static int computeNotificationId(int notificationId, int notificationType) {
    	try {
        	// E.g. ID 7 with type 2 becomes 200007, with type 1 becomes 100007, and with type 0
        	// stays 7.
        	switch (notificationType) {
        	case 0:
        		return notificationId;
        	case 1:
        		return 100000 + notificationId;
        	case 2:
        		return 200000 + notificationId;
        	default:
        		// Unknown types, negative ones included, leave the ID unchanged, just as type 0
        		// does.
        		return notificationId;
        	}
    	} catch (Throwable t) {
    		return notificationId;
    	}		
	}

	/**
	 * <p>Cancel notification using a notification ID and a notification type</p>
	 */	
	static boolean cancelWithType(Context context, int notificationId, int notificationType) {
		try {
			int fullNotificationId = computeNotificationId(notificationId,notificationType);
			// Takes the same path as notifyWithType, so the type must match the one used when
			// posting.
			return cancelById(context, fullNotificationId);
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * <p>Cancel notification using an ID computed using computeNotificationId</p>
	 */
	static boolean cancelById(Context context, int notificationId) {
		try {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancelling an ID that has nothing posted does not throw, so it still returns true.
			notificationManager.cancel(notificationId);
			return true;
		} catch (Throwable t) {
			return false;
		}

	}

}

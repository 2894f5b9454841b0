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
			return true;
		} catch (Throwable t) {
			return false;
		}
	}
	
	/**
	 * <p>Combine a numeric notification ID and notification type into a computed notification ID.</p>
	 */	
	static int computeNotificationId(int onotificationId, int onotificationType) {
    	try {
        	switch (onotificationType) {
        	case 0:
        		return 0 + onotificationId;
        	case 1:
        		return 100000 + onotificationId;
        	case 2:
        		return 200000 + onotificationId;
        	default:
        		return 0 + onotificationId;
        	}
    	} catch (Throwable t) {
    		return onotificationId;
    	}		
	}

	/**
	 * <p>Cancel notification using a notification ID and a notification type</p>
	 */	
	static boolean cancelWithType(Context context, int onotificationId, int onotificationType) {
		try {
			int fullNotificationId = computeNotificationId(onotificationId,onotificationType);
			return cancelById(context, fullNotificationId);
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * <p>Cancel notification using an ID computed using computeNotificationId</p>
	 */
	static boolean cancelById(Context context, int onotificationId) {
		try {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(onotificationId);
			return true;
		} catch (Throwable t) {
			return false;
		}

	}

}

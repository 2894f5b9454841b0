/*
 * A lazy singleton. The first activity passed fixes the density for the life of the process, and
 * later calls ignore their argument.
 */
package net.youmi.toolkit.android;

import android.app.Activity;

/** The toolkit's state for its activities: the display metrics of the screen they show on. */
class ToolkitSession extends DisplayMetricsHelper
{
	private static ToolkitSession instance;

	/**
	 * Only the density is kept, so the singleton holds no reference to the activity.
	 */
	private ToolkitSession(Activity activity)
	{
		super(activity);
	}

	static synchronized ToolkitSession getInstance(Activity activity)
	{
		if (instance == null)
		{
			instance = new ToolkitSession(activity);
		}
		return instance;
	}
}

/*
 * Captures the density once, at construction, and converts with it.
 */
package net.youmi.toolkit.android;

import android.content.Context;

/** Converts sizes by the display's density. */
class DisplayMetricsHelper
{
	private final float density;

	DisplayMetricsHelper(Context context)
	{
		this.density = context.getResources().getDisplayMetrics().density;
	}

	int dpToPx(int dp)
	{
		// Adds 0.5 before truncating to round: 3 dp at density 1.5 is 4.5, giving 5 px.
		return (int) (dp * density + 0.5f);
	}
}

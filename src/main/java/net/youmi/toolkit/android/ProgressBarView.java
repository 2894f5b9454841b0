/*
 * Uses the platform's horizontal style through the three-argument constructor; reset returns the
 * bar to 0 for a new page.
 */
package net.youmi.toolkit.android;

import android.content.Context;
import android.widget.ProgressBar;

/** A horizontal bar of a page's load progress, 0 to 100. */
class ProgressBarView extends ProgressBar
{
	ProgressBarView(Context context)
	{
		super(context, null, android.R.attr.progressBarStyleHorizontal);
	}

	void reset()
	{
		setProgress(0);
	}
}

/*
 * A dark grey text view with a fixed English message; it holds no state of the page that failed.
 */
package net.youmi.toolkit.android;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/** Shown in place of a page that failed to load. */
class ErrorPageView extends TextView
{
	ErrorPageView(Context context)
	{
		super(context);
		setTextColor(Color.DKGRAY);
		setText("The page could not be loaded.");
	}
}

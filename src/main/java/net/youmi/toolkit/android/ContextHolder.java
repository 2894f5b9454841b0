/*
 * Stores an Android Context together with an AppInfo instance, both assigned once at construction.
 */
package net.youmi.toolkit.android;

import android.content.Context;

/**
 * <p>ContextHolder associates a context with an info object.</p>
 */
class ContextHolder {
	private Context context;
	private AppInfo appInfo;
	
	/** Create a context container with the current Android context and an info helper instance */
	public ContextHolder(Context context, AppInfo appInfo) {
		this.context = context;
		this.appInfo = appInfo;
	}
}

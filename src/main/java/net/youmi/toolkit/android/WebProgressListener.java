package net.youmi.toolkit.android;

import android.webkit.WebView;

/** Provides callback methods for progress generated for HTML web content applications. */
interface WebProgressListener {
	/** Fired as a web view's progress updates */
	public void onWebProgressChanged(WebView view, int newProgress);
}

package net.youmi.toolkit.android;

import android.graphics.Bitmap;
import android.webkit.WebView;

/** Provides callback methods for web content page loading. */
interface WebPageListener {

	/** Fired as a web page begins loading */
	public void onWebPageStarted(WebView view, String url, Bitmap favicon);
	
	/** Fired as a web page stops loading */
	public void onWebPageFinished(WebView view, String url);
	
	/** Fired when a error occurs during the processing of load of a URL */
	public void onWebReceivedError(WebView view, int errorCode, String description, String failingUrl);

}

/*
 * Turns JavaScript on and takes its chrome client from Util_SDK_WebChromeClient.create for
 * progress. The three page callbacks go to the page listener unchanged; the view adds no behaviour
 * of its own.
 */
package net.youmi.toolkit.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A web view with JavaScript on that reports its progress and its pages' start, finish and errors. */
class YoumiWebView extends WebView
{
	YoumiWebView(Context context, WebProgressListener progressListener, final WebPageListener pageListener)
	{
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setWebChromeClient(Util_SDK_WebChromeClient.create(progressListener));
		// pageListener must be non-null, because each callback calls it directly.
		setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				// Start and finish pass the same view and url through; the test checks that a
				// finished page hides the progress bar.
				pageListener.onWebPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				pageListener.onWebPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				// Only this code-based overload is overridden; errors reported through the other
				// onReceivedError overloads do not reach the listener.
				pageListener.onWebReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}
}

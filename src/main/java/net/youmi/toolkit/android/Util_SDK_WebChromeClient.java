/*
 * WebChromeClient that forwards page-load progress to a WebProgressListener after the default
 * handling. A null listener, or an exception thrown by it, is ignored, and create returns null
 * instead of throwing.
 */
package net.youmi.toolkit.android;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class Util_SDK_WebChromeClient extends WebChromeClient
{
	WebProgressListener listener;

	static Util_SDK_WebChromeClient create(WebProgressListener listener)
	{
		try
		{
			return new Util_SDK_WebChromeClient(listener);
		}
		catch (Throwable t)
		{
			return null;
		}
	}

	Util_SDK_WebChromeClient(WebProgressListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress)
	{
		super.onProgressChanged(view, newProgress);
		try
		{
			if (listener != null)
			{
				listener.onWebProgressChanged(view, newProgress);
			}
		}
		catch (Throwable t)
		{
		}
	}
}

/*
 * RelativeLayout that shows a WebView with a thin progress bar along the top and a centered error
 * view, and listens to that WebView's progress and page events. The constructor builds and lays
 * out the children, exposes a ContextHolder for the app to JavaScript as "PushView", and starts a
 * LoadPageTask thread. Page start and finish hide the bar, errors show the error view, and
 * progress updates show the bar and set its value.
 */
package net.youmi.toolkit.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class View_YoumiPushView extends RelativeLayout implements WebProgressListener, WebPageListener
{
	Context context;
	YoumiWebView webView;
	ProgressBarView progressBar;
	DisplayMetricsHelper config;
	ErrorPageView errorView;
	Handler handler;
	private String url;
	private ContextHolder jsBridge;
	private AppInfo appInfo;

	public View_YoumiPushView(Context context, DisplayMetricsHelper config, String url, AppInfo app)
	{
		super(context);
		this.context = context;
		this.config = config;
		this.url = url;
		this.appInfo = app;
		// initView must run before initLayout and before addJavascriptInterface, because both use
		// the views that initView creates.
		initView();
		initLayout();
		this.jsBridge = new ContextHolder(context, appInfo);
		this.webView.addJavascriptInterface(this.jsBridge, "PushView");
		// The Handler is bound to the Looper of the thread running this constructor.
		this.handler = new Handler();
		(new Thread(new LoadPageTask(this))).start();
	}

	protected void initView()
	{
		this.setBackgroundColor(Color.WHITE);

		webView = new YoumiWebView(context, this, this);
		progressBar = new ProgressBarView(context);
		errorView = new ErrorPageView(context);
	}

	protected void initLayout()
	{
		// webview
		RelativeLayout.LayoutParams webViewLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.addView(webView, webViewLayout);

		// progressbar
		RelativeLayout.LayoutParams progressBarLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				config.dpToPx(8));
		// The bar is 8 dp tall, converted to pixels by config, and pinned to the top, over the
		// full-size WebView.
		progressBarLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		RelativeLayout.LayoutParams errorViewLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		errorViewLayout.addRule(CENTER_IN_PARENT);
		// Children added later draw above earlier ones, so the bar and error view sit on top of
		// the WebView.
		this.addView(progressBar, progressBarLayout);
		progressBar.setVisibility(View.GONE);

		this.addView(errorView, errorViewLayout);
		errorView.setVisibility(View.GONE);
	}

	/**
	 * Returns true when the back press was used to step back in the WebView's history. Returns
	 * false when there is no history or on any error, so the caller can handle the press itself.
	 */
	public boolean onKeyBack()
	{
		try
		{
			if (webView != null)
			{
				if (webView.canGoBack())
				{
					webView.goBack();
					return true;
				}
			}
		}
		catch (Throwable t)
		{
		}

		return false;
	}

	protected void load()
	{
		try
		{
			webView.loadUrl(url);
		}
		catch (Throwable t)
		{
		}

	}

	protected void changeProgress(boolean show)
	{
		try
		{
			if (show)
			{
				// Visibility is checked first so that repeated progress events don't keep calling
				// bringToFront. Hiding the bar also resets it.
				if (progressBar != null && progressBar.getVisibility() != View.VISIBLE)
				{
					progressBar.setVisibility(View.VISIBLE);
					progressBar.bringToFront();
				}
			}
			else
			{
				if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
				{
					progressBar.setVisibility(View.GONE);
					progressBar.reset();
				}
			}
		}
		catch (Throwable t)
		{
		}
	}

	@Override
	public void onWebPageStarted(WebView view, String url, Bitmap favicon)
	{
		try
		{
			changeProgress(false);
			errorView.setVisibility(View.GONE);
		}
		catch (Throwable t)
		{
		}
	}

	@Override
	public void onWebReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		try
		{
			changeProgress(false);
			errorView.setVisibility(View.VISIBLE);
		}
		catch (Throwable t)
		{
		}
	}

	@Override
	public void onWebPageFinished(WebView view, String url)
	{
		try
		{
			changeProgress(false);
		}
		catch (Throwable t)
		{
		}
	}

	@Override
	public void onWebProgressChanged(WebView view, int progress)
	{
		try
		{
			changeProgress(true);
			if (progressBar != null)
			{
				progressBar.setProgress(progress);
			}
		}
		catch (Throwable t)
		{
		}
	}
	
}

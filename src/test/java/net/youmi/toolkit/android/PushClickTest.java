/*
 * Robolectric tests of what a push click does in TKService. A click can start the app or a named
 * component, open an ad URL, launch an installed app, show an ad's detail page in TKActivity, or
 * download and install an APK only when its md5 matches. click builds the tk.push.clk intent and
 * runs one service start, while addLauncher and clickAd shape the package manager and the ad JSON.
 * waitForCall is given the expected command and params text, such as pushClk ["s1",0].
 */
package net.youmi.toolkit.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PushClickTest
{
	private Application app;

	/**
	 * Runs one onStartCommand synchronously in a new service. extra names the kind of click,
	 * youmiDev or youmiAd, and value carries its payload.
	 */
	private void click(String secret, String extra, String value)
	{
		Intent intent = new Intent(app, TKService.class);
		intent.putExtra("type", "tk.push.clk");
		intent.putExtra("secret", secret);
		intent.putExtra(extra, value);
		Robolectric.buildService(TKService.class, intent).create().startCommand(0, 1);
	}

	private void clickAd(String adJson) throws Exception
	{
		// The ad JSON is URL-encoded before it goes into the youmiAd extra.
		click("s1", "youmiAd", URLEncoder.encode(adJson, "UTF-8"));
	}

	/**
	 * Registers a launcher activity named packageName + ".Main", so a launch by package resolves
	 * to it; the asserts compare against that class name.
	 */
	private void addLauncher(String packageName) throws Exception
	{
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
		packages.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(launcher, filter);
	}

	@Test
	public void clicksOpenTheAppItsPagesAndInstalledApps() throws Exception
	{
		app = ToolkitTestSupport.initializedApp();
		addLauncher(app.getPackageName());
		// home opens the app's own launcher activity.
		click("s1", "youmiDev", "home");
		assertEquals("net.youmi.toolkit.android.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The click report is queued on the background thread, so it is awaited rather than
		// checked at once; this kind of click reports type 0.
		ToolkitTestSupport.waitForCall("pushClk [\"s1\",0]");

		// A youmiDev value in intent-uri form starts the component it names.
		click("s1", "youmiDev", "#Intent;component=net.youmi.toolkit.android/.Offers;end");
		assertEquals("net.youmi.toolkit.android.Offers", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// An ad with ou opens that URL as the data of the started intent.
		clickAd("{\"adid\":3,\"ou\":\"http://127.0.0.1/offer\"}");
		assertEquals("http://127.0.0.1/offer", shadowOf(app).getNextStartedActivity().getDataString());

		// com.other.app is installed with versionCode 5, matching the ad's vc, so the click
		// launches it and reports click type 1.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.other.app";
		other.versionCode = 5;
		shadowOf(app.getPackageManager()).installPackage(other);
		addLauncher("com.other.app");
		clickAd("{\"adid\":3,\"oa\":{\"pn\":\"com.other.app\",\"vc\":5}}");
		assertEquals("com.other.app.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		ToolkitTestSupport.waitForCall("pushClk [\"s1\",1]");

		// A click with an empty secret starts nothing.
		click("", "youmiDev", "home");
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void detailPageLoadsShowsProgressAndGoesBack() throws Exception
	{
		app = ToolkitTestSupport.initializedApp();
		// The ad has a du and names an app that is not installed, so the click opens TKActivity on
		// the detail page.
		clickAd("{\"adid\":4,\"du\":\"http://127.0.0.1/detail\",\"oa\":{\"pn\":\"com.absent.app\"}}");
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(TKActivity.class.getName(), page.getComponent().getClassName());

		TKActivity activity = Robolectric.buildActivity(TKActivity.class, page).setup().get();
		ShadowWebView webView = shadowOf((android.webkit.WebView) activity.pushView.webView);
		// The page is loaded through a thread that posts to the main looper, so this polls for up
		// to about 2 s (100 × 20 ms) and idles the looper each time so the posted load() runs.
		for (int i = 0; i < 100 && webView.getLastLoadedUrl() == null; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("http://127.0.0.1/detail", webView.getLastLoadedUrl());

		// Progress 40 shows the bar at 40, and a finished page hides it again.
		webView.getWebChromeClient().onProgressChanged(activity.pushView.webView, 40);
		assertEquals(View.VISIBLE, activity.pushView.progressBar.getVisibility());
		assertEquals(40, activity.pushView.progressBar.getProgress());
		webView.getWebViewClient().onPageFinished(activity.pushView.webView, "http://127.0.0.1/detail");
		assertEquals(View.GONE, activity.pushView.progressBar.getVisibility());

		// With history present, back goes back in the web view instead of finishing the activity.
		webView.setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(1, webView.getGoBackInvocations());
		assertFalse(activity.isFinishing());

		// A bundle without a URL makes TKActivity finish at once.
		Intent noUrl = new Intent(app, TKActivity.class).putExtra("bundle", new android.os.Bundle());
		ActivityController<TKActivity> empty = Robolectric.buildActivity(TKActivity.class, noUrl).setup();
		assertTrue(empty.get().isFinishing());
	}

	@Test
	public void adDownloadChecksMd5ThenInstalls() throws Exception
	{
		app = ToolkitTestSupport.initializedApp();
		// Computed the same way ApkDownloader formats its digest, %032x of the unsigned value, so
		// the two strings compare equal.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(ToolkitTestSupport.APK)));
		String ad = "{\"adid\":5,\"oa\":{\"pn\":\"com.absent.app\",\"vc\":2,\"an\":\"2.0\",\"dl\":\""
				+ ToolkitTestSupport.BASE + "app.apk\",\"md5\":\"";

		// A wrong md5 must start no installer; ApkDownloader deletes the mismatching file.
		clickAd(ad + "0123456789abcdef0123456789abcdef\"}}");
		// The download runs on BackgroundExecutor's thread, so it must finish before the asserts.
		ToolkitTestSupport.drainBackground();
		assertNull(shadowOf(app).getNextStartedActivity());

		clickAd(ad + md5 + "\"}}");
		ToolkitTestSupport.drainBackground();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file is named by the ad's package plus .apk, and its length equals the APK served.
		assertTrue(install.getData().getPath().endsWith("com.absent.app.apk"));
		assertEquals(ToolkitTestSupport.APK.length, new java.io.File(install.getData().getPath()).length());
		// Type 4 because com.absent.app is not installed.
		ToolkitTestSupport.waitForCall("pushClk [\"s1\",4]");
	}
}

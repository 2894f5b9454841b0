/*
 * Robolectric tests for YoumiToolkit.init. One checks that a valid init stores the trimmed config
 * and the package details in the TOOLKIT_App_Preference prefs and reaches the server with reg and
 * then poll. The other checks that refused starts store nothing.
 */
package net.youmi.toolkit.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YoumiToolkitTest
{
	@Test
	public void initSavesConfigRegistersAndPolls() throws Exception
	{
		Application app = ToolkitTestSupport.app();
		YoumiToolkit.init(app, "app1", " secret1 ");

		SharedPreferences prefs = app.getSharedPreferences("TOOLKIT_App_Preference", 0);
		assertEquals("app1", prefs.getString("appId", null));
		assertEquals("secret1", prefs.getString("appSecret", null));
		assertEquals("net.youmi.toolkit.android", prefs.getString("packageName", null));
		assertEquals(1, prefs.getInt("versionCode", 0));
		assertEquals("1.0", prefs.getString("versionName", null));
		// "[]" is the logged params array, here empty for both reg and poll.
		ToolkitTestSupport.waitForCall("reg []");
		ToolkitTestSupport.waitForCall("poll []");
	}

	@Test
	public void refusedStartSavesNothing()
	{
		// Takes the app without ToolkitTestSupport.app(), so no permissions are granted.
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("TOOLKIT_App_Preference", 0);
		// An empty app id and a null context both return quietly; an exception here would fail the
		// test.
		YoumiToolkit.init(app, "", "secret1");
		YoumiToolkit.init(null, "app1", "secret1");
		assertFalse(prefs.contains("appId"));

		try
		{
			// Valid arguments, but without INTERNET init throws a RuntimeException naming that
			// permission and stores nothing first.
			YoumiToolkit.init(app, "app1", "secret1");
			fail("init ran without the INTERNET permission");
		}
		catch (RuntimeException e)
		{
			assertTrue(e.getMessage().contains("android.permission.INTERNET"));
		}
		assertFalse(prefs.contains("appId"));
	}
}

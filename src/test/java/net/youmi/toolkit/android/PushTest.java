/*
 * Robolectric tests of the push path from init through polling to notifications, of unregistering
 * a push whose package is gone, of the push cipher and of cache cleanup. The push tests give the
 * test server a list of pushes and call YoumiToolkit.init. They then take the TKService intents
 * that handlePollResult starts and run each one through TKService by hand.
 */
package net.youmi.toolkit.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
	@Test
	public void polledPushesShowAsNotifications() throws Exception
	{
		Application app = ToolkitTestSupport.app();
		// Push 7 has an icon-url, flag 1 and a click uri in intent form, while push 8 has none of
		// them, so the pair covers both the large-icon path and the plain path.
		ToolkitTestSupport.setPushes("[{\"pid\":7,\"pn\":\"net.youmi.toolkit.android\",\"aps\":{\"title\":\"Sale\","
				+ "\"content\":\"Half price\",\"ticker-txt\":\"Sale now\",\"flag\":1,\"icon-url\":\""
				+ ToolkitTestSupport.BASE + "icon.png\",\"uri\":\"#Intent;S.type=tk.push.clk;S.secret=s7;"
				+ "S.youmiDev=home;end\"}},"
				+ "{\"pid\":8,\"pn\":\"net.youmi.toolkit.android\",\"aps\":{\"title\":\"News\",\"content\":\"Read it\","
				+ "\"ticker-txt\":\"News now\"}}]");
		YoumiToolkit.init(app, "app1", "secret1");

		// init starts polling at once, so two TKService starts are expected, one per push.
		List<Intent> started = ToolkitTestSupport.startedServices(app, 2);
		assertEquals(2, started.size());
		for (Intent intent : started)
		{
			assertEquals(TKService.class.getName(), intent.getComponent().getClassName());
			TKService service = Robolectric.buildService(TKService.class, intent).create().startCommand(0, 1).get();
			// Each service stops itself after handling its push.
			assertTrue(shadowOf(service).isStoppedBySelf());
		}

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification sale = shadowOf(manager).getNotification(7);
		assertEquals("Sale", sale.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Half price", sale.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Sale now", sale.tickerText.toString());
		// handlePollResult cached the icon before the service started, so the notification has a
		// large icon.
		assertNotNull(sale.getLargeIcon());
		// Push 7 has flag 1, and its notification auto-cancels.
		assertTrue((sale.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// The click intent keeps the uri's extras, and NotificationUtil redirects it to TKService.
		Intent click = shadowOf(sale.contentIntent).getSavedIntent();
		assertEquals(TKService.class.getName(), click.getComponent().getClassName());
		assertEquals("tk.push.clk", click.getStringExtra("type"));
		assertEquals("s7", click.getStringExtra("secret"));

		Notification news = shadowOf(manager).getNotification(8);
		assertEquals("News", news.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("News now", news.tickerText.toString());
		// Without an icon-url there is no large icon.
		assertNull(news.getLargeIcon());
	}

	@Test
	public void aPushForAGonePackageUnregistersIt() throws Exception
	{
		Application app = ToolkitTestSupport.app();
		// com.gone.app is not installed, so TKService posts nothing and unregisters that package
		// instead.
		ToolkitTestSupport.setPushes("[{\"pid\":9,\"pn\":\"com.gone.app\",\"aps\":{\"title\":\"Gone\"}}]");
		YoumiToolkit.init(app, "app1", "secret1");

		List<Intent> started = ToolkitTestSupport.startedServices(app, 1);
		Robolectric.buildService(TKService.class, started.get(0)).create().startCommand(0, 1);
		ToolkitTestSupport.waitForCall("unreg [\"com.gone.app\"]");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void pushCipherRoundTripsOnlyWithItsPackageAndSalt()
	{
		// Non-ASCII text checks that the string survives the encode and decode round trip.
		String push = "{\"pid\":1,\"aps\":{\"title\":\"推送\"}}";
		byte[] salt = PbeDesCipher.randomSalt();
		String encrypted = PbeDesCipher.encryptString(push, "com.some.app", salt);
		assertEquals(push, PbeDesCipher.decryptString(encrypted, "com.some.app", salt));
		// Either a wrong package or a new salt must fail to recover the text.
		assertNotEquals(push, PbeDesCipher.decryptString(encrypted, "com.other.app", salt));
		assertNotEquals(push, PbeDesCipher.decryptString(encrypted, "com.some.app", PbeDesCipher.randomSalt()));
	}

	@Test
	public void cacheCleanupDeletesTheOldestFilesDownToMaxSize() throws Exception
	{
		File dir = new File(ToolkitTestSupport.app().getCacheDir(), "cleanup");
		dir.mkdirs();
		// Four 100-byte files make 400 bytes against a 250-byte limit.
		for (int i = 0; i < 4; i++)
		{
			FileOutputStream out = new FileOutputStream(new File(dir, "f" + i));
			out.write(new byte[100]);
			out.close();
		}
		// each file newer than those listed before it
		File[] listed = dir.listFiles();
		long now = System.currentTimeMillis();
		for (int i = 0; i < listed.length; i++)
		{
			// File i is 4 − i minutes old, so listed[0] is four minutes old and listed[3] one; all
			// are far under the one-hour maxAge, so only size drives deletion.
			listed[i].setLastModified(now - (4 - i) * 60000L);
		}
		// Run directly rather than on a thread, so the result can be checked right after.
		new CacheCleanupTask(new CacheConfig(dir.getPath(), 250, 3600000L)).run();

		// Deleting the two oldest leaves 200 bytes, under 250, and keeps the two newest.
		assertEquals(2, dir.list().length);
		assertTrue(listed[2].exists());
		assertTrue(listed[3].exists());
	}
}

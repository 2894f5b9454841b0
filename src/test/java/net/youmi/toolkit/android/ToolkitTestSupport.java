package net.youmi.toolkit.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

import stubs.ToolkitServer;

/** Runs the stand-in server at the manifest's address, with files to download beside it. */
class ToolkitTestSupport
{
	/**
	 * Same host and port that app() binds, so URLs built from it reach the /icon.png and /app.apk
	 * handlers.
	 */
	static final String BASE = "http://127.0.0.1:8765/";
	/**
	 * Flag 0 is Base64.DEFAULT; /icon.png answers with exactly these bytes.
	 */
	static final byte[] PNG = android.util.Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);
	static final byte[] APK = "not really an apk".getBytes();

	/**
	 * Created once and never stopped: a second HttpServer on port 8765 would fail to bind while
	 * this one holds it.
	 */
	static ToolkitServer server;
	static File pushes;

	/** The app, holding the permissions init checks, with no pushes waiting and no calls logged */
	static Application app() throws IOException
	{
		if (server == null)
		{
			pushes = File.createTempFile("pushes", ".json");
			server = new ToolkitServer(8765, pushes);
			serve("/icon.png", PNG);
			serve("/app.apk", APK);
		}
		// Runs on every call, not only the first, so pushes and calls left by an earlier test
		// never leak into the next.
		setPushes("[]");
		server.calls.clear();
		Application app = RuntimeEnvironment.getApplication();
		// init throws without INTERNET (see refusedStartSavesNothing), so every test that needs a
		// working init must get its app here.
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
		return app;
	}

	/** The app after YoumiToolkit.init, its reg and first poll done */
	static Application initializedApp() throws Exception
	{
		Application app = app();
		YoumiToolkit.init(app, "app1", "secret1");
		// The trailing space keeps the match to the poll command itself, since each logged call is
		// "cmd params".
		waitForCall("poll ");
		// Lets the rest of init's background work finish before the log is cleared, so none of its
		// calls show up later.
		drainBackground();
		// Without this, a later waitForCall("reg ") or ("poll ") would pass on init's own calls.
		server.calls.clear();
		return app;
	}

	static void setPushes(String json) throws IOException
	{
		// The file is overwritten whole; the server reads it again at each poll, so the change
		// applies from the next poll on.
		FileOutputStream out = new FileOutputStream(pushes);
		out.write(json.getBytes("UTF-8"));
		out.close();
	}

	private static void serve(String path, final byte[] body)
	{
		server.http.createContext(path, new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
	}

	static void waitForCall(String call) throws InterruptedException
	{
		// Up to 100 rounds of 50 ms; a call matches when it starts with the given text.
		for (int i = 0; i < 100 && !hasCall(call); i++)
		{
			Thread.sleep(50);
		}
		assertTrue("server saw " + call + " in " + server.calls, hasCall(call));
	}

	private static boolean hasCall(String call)
	{
		// The log is a synchronizedList that the server thread adds to, and iterating it needs
		// this lock to avoid ConcurrentModificationException.
		synchronized (server.calls)
		{
			for (String c : server.calls)
			{
				if (c.startsWith(call))
				{
					return true;
				}
			}
			return false;
		}
	}

	/** Waits until the tasks given to BackgroundExecutor so far have run */
	static void drainBackground() throws InterruptedException
	{
		final CountDownLatch done = new CountDownLatch(1);
		BackgroundExecutor.execute(new Runnable()
		{
			public void run()
			{
				done.countDown();
			}
		});
		// Fails the test if the queued task has not run within 10 seconds.
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	/** The services the app started, waiting for the given count */
	static List<Intent> startedServices(Application app, int count) throws InterruptedException
	{
		List<Intent> started = new ArrayList<Intent>();
		// i counts every round, found or not, so after 100 rounds this returns fewer than count
		// intents and the caller has to check the size.
		for (int i = 0; i < 100 && started.size() < count; i++)
		{
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent != null)
			{
				started.add(intent);
			}
			else
			{
				Thread.sleep(50);
			}
		}
		return started;
	}
}

/*
 * Robolectric tests of TKMap against the test server. They cover what save sends for puts,
 * increments and removes, how increments combine with pulled values, every form of pull, server
 * errors reaching the caller, and refusal of a second request while one runs. setUp initializes
 * the app before each test, and Outcome is a callback the background tests block on.
 */
package net.youmi.toolkit.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TKMapTest
{
	@Before
	public void setUp() throws Exception
	{
		ToolkitTestSupport.initializedApp();
	}

	@Test
	public void saveSendsSetsDeletesAndIncrements() throws Exception
	{
		TKMap map = new TKMap("scores");
		// Saved first, so that removing it later must send a delete.
		map.put("old", "gone soon");
		map.save();
		map.put("name", "ann");
		map.put("level", 3);
		// Two increments before one save reach the server as 2.
		map.increment("coins");
		map.increment("coins");
		map.remove("old");
		map.save();

		Map<String, Object> stored = ToolkitTestSupport.server.db("app1", "scores");
		assertEquals("ann", stored.get("name"));
		assertEquals(3, stored.get("level"));
		// Counters come back as Long, while set values keep their Integer type.
		assertEquals(2L, stored.get("coins"));
		assertFalse(stored.containsKey("old"));

		map.put("name", "bob");
		Outcome outcome = new Outcome();
		map.saveInBackground(outcome);
		// await blocks up to 10 s for the callback, and null means the save succeeded.
		assertNull(outcome.await());
		assertEquals("bob", ToolkitTestSupport.server.db("app1", "scores").get("name"));
	}

	@Test
	public void counterPulledInANewMapEqualsTheLocalOne() throws Exception
	{
		TKMap map = new TKMap("counter");
		// 5, then +2 saved, then +1 saved: the local value and the server's are both 8.
		map.put("count", 5);
		map.save();
		map.increment("count");
		map.increment("count");
		map.save();
		map.increment("count");
		map.save();
		assertEquals(8, map.getInt("count"));

		// A new TKMap of the same db pulls 8, and an increment by 2 is applied locally to give 10
		// before any save.
		TKMap pulled = new TKMap("counter");
		pulled.pull("count");
		assertEquals(8, pulled.getInt("count"));
		pulled.increment("count", 2);
		assertEquals(10L, pulled.getNumber("count").longValue());

		// A remove followed by two increments in one save restarts the counter, so the server
		// holds 2, not 10.
		map.remove("count");
		map.increment("count");
		map.increment("count");
		map.save();
		assertEquals(2, map.getInt("count"));
		assertEquals(2L, ToolkitTestSupport.server.db("app1", "counter").get("count"));
	}

	@Test
	public void pullFillsTheMapInEveryForm() throws Exception
	{
		TKMap map = new TKMap("pulled");
		map.put("name", "ann");
		map.put("level", 3);
		map.save();
		HashSet keys = new HashSet();
		keys.add("name");
		keys.add("level");

		// Each pull replaces an unsaved local change with the server's value, whichever form names
		// the keys.
		map.put("level", 9);
		map.pull("level");
		assertEquals(3, map.getInt("level"));
		map.put("name", "bob");
		map.pull();
		assertEquals("ann", map.getString("name"));
		map.put("name", "bob");
		map.pull(keys);
		assertEquals("ann", map.getString("name"));

		map.put("level", 9);
		Outcome outcome = new Outcome();
		map.pullInBackground("level", outcome);
		assertNull(outcome.await());
		assertEquals(3, map.getInt("level"));
		map.put("level", 9);
		outcome = new Outcome();
		map.pullInBackground(keys, outcome);
		assertNull(outcome.await());
		assertEquals(3, map.getInt("level"));
		map.put("level", 9);
		outcome = new Outcome();
		map.pullInBackground(outcome);
		assertNull(outcome.await());
		// getNumber reads the same stored value as a Number.
		assertEquals(3, map.getNumber("level").intValue());
	}

	@Test
	public void serverErrorsReachTheCaller() throws Exception
	{
		TKMap map = new TKMap("errors");
		map.put("word", "abc");
		map.save();
		// The server still holds the string "abc", so the increment fails with OPT_ON_NON_INTEGER
		// although the local value is a number.
		map.put("word", 1);
		map.increment("word");
		try
		{
			map.save();
			fail("save of an increment on a string passed");
		}
		catch (Exception e)
		{
			assertEquals(TKException.OPT_ON_NON_INTEGER, ((TKException) e).getCode());
		}
		Outcome outcome = new Outcome();
		// The failed increment is still pending, so the background save fails the same way.
		map.saveInBackground(outcome);
		assertEquals(TKException.OPT_ON_NON_INTEGER, outcome.await().getCode());

		// A db that was never saved does not exist on the server, so a pull fails with
		// DATEBASE_NOT_FOUND.
		TKMap never = new TKMap("never-saved");
		try
		{
			never.pull("key");
			fail("pull of a db that does not exist passed");
		}
		catch (Exception e)
		{
			assertEquals(TKException.DATEBASE_NOT_FOUND, ((TKException) e).getCode());
		}
		outcome = new Outcome();
		never.pullInBackground("key", outcome);
		assertEquals(TKException.DATEBASE_NOT_FOUND, outcome.await().getCode());
	}

	@Test
	public void aSecondRequestWhileOneRunsIsRefused() throws Exception
	{
		// This task holds BackgroundExecutor's only thread until released, so the background save
		// stays outstanding.
		final CountDownLatch release = new CountDownLatch(1);
		BackgroundExecutor.execute(new Runnable()
		{
			public void run()
			{
				try
				{
					release.await();
				}
				catch (InterruptedException e)
				{
				}
			}
		});
		TKMap map = new TKMap("busy");
		map.put("key", "value");
		Outcome outcome = new Outcome();
		map.saveInBackground(outcome);
		try
		{
			// A synchronous pull while the save is outstanding throws with the
			// outstanding-network-connection message.
			map.pull();
			fail("a second request ran");
		}
		catch (RuntimeException e)
		{
			assertTrue(e.getMessage().contains("outstanding network connection"));
		}
		// Releasing the thread lets the queued save run and succeed.
		release.countDown();
		assertNull(outcome.await());
	}

	/** The callback an app hands in */
	static class Outcome implements SaveCallback, PullCallback
	{
		/**
		 * One-shot: done counts down once, and await fails the test if no callback arrives within
		 * 10 s.
		 */
		private final CountDownLatch done = new CountDownLatch(1);
		private TKException error;

		public void done(TKException e)
		{
			// error is written before countDown, so the thread returning from await sees it.
			error = e;
			done.countDown();
		}

		TKException await() throws InterruptedException
		{
			assertTrue("no callback", done.await(10, TimeUnit.SECONDS));
			return error;
		}
	}
}

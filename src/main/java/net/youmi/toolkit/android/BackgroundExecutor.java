/*
 * Queues tasks on one shared worker thread, so they run in submission order and a long task delays
 * every later one.
 */
package net.youmi.toolkit.android;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the toolkit's network tasks, one after another, off the calling thread. */
class BackgroundExecutor
{
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	static void execute(Runnable task)
	{
		executor.execute(task);
	}
}

/*
 * run calls map.pull synchronously on whichever thread runs it, then tells the callback on that
 * same thread.
 */
package net.youmi.toolkit.android;

import java.util.HashSet;

/** Pulls the given keys of a TKMap (all its keys when null) off the calling thread and tells its callback. */
class PullSetTask implements Runnable
{
	private final TKMap map;
	private final PullCallback callback;
	private final HashSet keySet;

	PullSetTask(TKMap map, PullCallback callback, HashSet keySet)
	{
		this.map = map;
		this.callback = callback;
		this.keySet = keySet;
	}

	@Override
	public void run()
	{
		TKException error = null;
		try
		{
			map.pull(false, keySet);
		}
		catch (Throwable t)
		{
			// Other throwables are wrapped as BASIC_ERROR with their message, so the callback
			// always gets either a TKException or null.
			error = t instanceof TKException ? (TKException) t : new TKException(TKException.BASIC_ERROR, t.getMessage());
		}
		// With no callback the outcome, error included, is dropped.
		if (callback != null)
		{
			callback.done(error);
		}
	}
}

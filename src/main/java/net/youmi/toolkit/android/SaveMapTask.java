/*
 * Runs map.save synchronously on the running thread and hands the callback null or a TKException;
 * other throwables are wrapped as BASIC_ERROR.
 */
package net.youmi.toolkit.android;

/** Saves a TKMap off the calling thread and tells its callback. */
class SaveMapTask implements Runnable
{
	private final TKMap map;
	private final SaveCallback callback;

	SaveMapTask(TKMap map, SaveCallback callback)
	{
		this.map = map;
		this.callback = callback;
	}

	@Override
	public void run()
	{
		TKException error = null;
		try
		{
			map.save(false);
		}
		catch (Throwable t)
		{
			error = t instanceof TKException ? (TKException) t : new TKException(TKException.BASIC_ERROR, t.getMessage());
		}
		// With no callback the outcome, error included, is dropped.
		if (callback != null)
		{
			callback.done(error);
		}
	}
}

package net.youmi.toolkit.android;

/** Told when a TKMap.pullInBackground has finished. */
public interface PullCallback
{
	/**
	 * @param e null when the data was pulled, else the server's error
	 */
	public void done(TKException e);
}

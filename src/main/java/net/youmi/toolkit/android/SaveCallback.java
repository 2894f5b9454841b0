package net.youmi.toolkit.android;

/** Told when a TKMap.saveInBackground has finished. */
public interface SaveCallback
{
	/**
	 * @param e null when the data was saved, else the server's error
	 */
	public void done(TKException e);
}

package net.youmi.toolkit.android;

/**
 * Indicates that the object implements an event listener that may be called when a result is made
 * available.
 */
interface ResultListener {
	/**
	 * Called by an asynchronous task when results are available.
	 *  
	 * @param result the result object
	 */
	public void onResult(Result result);
}

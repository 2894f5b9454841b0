package net.youmi.toolkit.android;

/** Indicates that the object implements an event listener that may be called with a string message. */
interface MessageListener {
	/** Fired by object implementing listener when a message is available */
	public void onMessage(String message);
}

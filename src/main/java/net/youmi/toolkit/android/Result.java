package net.youmi.toolkit.android;

/**
 * Indicates that the implementing object provides result information from an asynchronous task.
 */
interface Result {
	
}

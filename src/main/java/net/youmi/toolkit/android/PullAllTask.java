/*
 * A null key set makes PullSetTask pull every key.
 */
package net.youmi.toolkit.android;

/** Pulls all keys of a TKMap off the calling thread. */
class PullAllTask extends PullSetTask
{
	PullAllTask(TKMap map, PullCallback callback)
	{
		super(map, callback, null);
	}
}

/*
 * Wraps the single key in a new mutable HashSet before handing it to PullSetTask.
 */
package net.youmi.toolkit.android;

import java.util.Collections;
import java.util.HashSet;

/** Pulls one key of a TKMap off the calling thread. */
class PullKeyTask extends PullSetTask
{
	PullKeyTask(TKMap map, PullCallback callback, String key)
	{
		super(map, callback, new HashSet(Collections.singleton(key)));
	}
}

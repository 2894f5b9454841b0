/*
 * Runnable that sends a "poll" command on whatever thread runs it and hands the JSON reply to
 * PushManager.handlePollResult. Any failure, including a null reply, is swallowed.
 */
package net.youmi.toolkit.android;

import android.content.Context;

import org.json.JSONObject;

class PollPushTask implements Runnable
{

	private final Context context;

	PollPushTask(Context context)
	{
		this.context = context;
	}

	@Override
	public void run()
	{
		try
		{
			LogHelper.debug("poll thread");
			JSONObject resp = new PushCommand(this.context, "poll").perform();
			LogHelper.debug(resp.toString());
			PushManager.handlePollResult(this.context, resp);
		}
		catch (Throwable t)
		{
		}
	}
}

package net.youmi.toolkit.android;

import android.content.Context;

import org.json.JSONObject;

class UnregisterPushTask implements Runnable
{

	private final Context context;
	private final String token;

	UnregisterPushTask(Context context, String token)
	{
		this.context = context;
		this.token = token;
	}

	@Override
	public void run()
	{
		try
		{
			JSONObject resp = new PushCommand(this.context, "unreg").perform(this.token);
			LogHelper.debug(resp.toString());
			PushManager.handleUninitResult(resp);
		}
		catch (Throwable t)
		{
		}
	}
}

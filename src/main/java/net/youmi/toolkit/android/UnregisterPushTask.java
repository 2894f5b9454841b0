/*
 * Runnable that sends an "unreg" command for the given push package and passes the JSON reply to
 * PushManager.handleUnregResult. Any error, including a null reply, ends the run silently.
 */
package net.youmi.toolkit.android;

import android.content.Context;

import org.json.JSONObject;

class UnregisterPushTask implements Runnable
{

	private final Context context;
	private final String pushPackage;

	UnregisterPushTask(Context context, String pushPackage)
	{
		this.context = context;
		this.pushPackage = pushPackage;
	}

	@Override
	public void run()
	{
		try
		{
			JSONObject resp = new PushCommand(this.context, "unreg").perform(this.pushPackage);
			LogHelper.debug(resp.toString());
			PushManager.handleUnregResult(resp);
		}
		catch (Throwable t)
		{
		}
	}
}

/*
 * Runnable that reports a push click by sending a "pushClk" command with the stored secret and
 * click type, then logs the reply. Every exception is swallowed, so the running thread never sees
 * a failure.
 */
package net.youmi.toolkit.android;

import android.content.Context;

class PushClickTask implements Runnable
{

	private final Context context;
	private final String secret;
	private final int clickType;

	PushClickTask(Context context, String secret, int clickType)
	{
		this.context = context;
		this.secret = secret;
		this.clickType = clickType;
	}

	@Override
	public void run()
	{
		try
		{
			LogHelper.debug("pushClk thread");
			LogHelper.debug(new PushCommand(this.context, "pushClk").perform(this.secret, this.clickType).toString());
		}
		catch (Throwable t)
		{
		}
	}
}

package net.youmi.toolkit.android;

import android.content.Context;

class PushClickTask implements Runnable
{

	private final Context context;
	private final String pushId;
	private final int clickType;

	PushClickTask(Context context, String pushId, int clickType)
	{
		this.context = context;
		this.pushId = pushId;
		this.clickType = clickType;
	}

	@Override
	public void run()
	{
		try
		{
			LogHelper.debug("pushClk thread");
			LogHelper.debug(new PushCommand(this.context, "pushClk").perform(this.pushId, this.clickType).toString());
		}
		catch (Throwable t)
		{
		}
	}
}

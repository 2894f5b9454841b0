/*
 * Its only work is to post load() to the view's handler, so the loading runs on that handler's
 * thread whichever thread runs this task.
 */
package net.youmi.toolkit.android;

/** Started on a thread by View_YoumiPushView: has the view load its page on the UI thread. */
class LoadPageTask implements Runnable
{
	private final View_YoumiPushView view;

	LoadPageTask(View_YoumiPushView view)
	{
		this.view = view;
	}

	@Override
	public void run()
	{
		view.handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				view.load();
			}
		});
	}
}

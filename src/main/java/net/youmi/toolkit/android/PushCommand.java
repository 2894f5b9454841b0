/*
 * Each perform overload builds the params array from zero, one or two arguments and sends it. For
 * example, perform("s1", 4) sends params ["s1",4], the pushClk call the tests wait for.
 */
package net.youmi.toolkit.android;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/** A push command (reg, unreg, poll, pushClk) to the toolkit's server, its arguments sent as the params. */
class PushCommand extends CommandRequest
{
	PushCommand(Context context, String cmd)
	{
		super(context, cmd);
	}

	JSONObject perform()
	{
		return execute();
	}

	JSONObject perform(String arg)
	{
		setParams(new JSONArray().put(arg));
		return execute();
	}

	JSONObject perform(String arg, int type)
	{
		setParams(new JSONArray().put(arg).put(type));
		return execute();
	}
}

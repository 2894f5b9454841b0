/*
 * Each execute call builds and sends one signed JSON POST. Every failure is turned into a result
 * object instead of an exception, so callers only inspect the returned JSON. Subclasses set params
 * before calling execute.
 */
package net.youmi.toolkit.android;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One command to the toolkit's server: a POST of the app id, the package, the command's params and their
 * signature with the app secret, to the address the app's manifest names in the meta-data TOOLKIT_SERVER.
 * Answers the server's JSON, or {"c": TKException.CONNECTION_FAILED} when the server can't be reached.
 */
class CommandRequest
{
	static final String SERVER_META_DATA = "TOOLKIT_SERVER";

	private final Context context;
	private final String cmd;
	/**
	 * An empty array by default, so a command without arguments still sends and signs "[]".
	 */
	private JSONArray params = new JSONArray();

	CommandRequest(Context context, String cmd)
	{
		this.context = context;
		this.cmd = cmd;
	}

	void setParams(JSONArray params)
	{
		this.params = params;
	}

	JSONObject execute()
	{
		try
		{
			// Read from the manifest on every call; missing meta-data or a missing key throws
			// inside the try and ends as a connection-failure result.
			String server = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString(SERVER_META_DATA);
			String paramText = params.toString();
			JSONObject body = new JSONObject();
			body.put("cmd", cmd);
			body.put("app", YoumiToolkit.getAppId(context));
			body.put("pkg", YoumiToolkit.getPackageName(context));
			body.put("params", params);
			// Only the params text is signed; cmd, app and pkg are not covered by sig.
			body.put("sig", RequestSigner.sign(paramText.getBytes("UTF-8"), YoumiToolkit.getAppSecret(context)));

			HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
			try
			{
				// 15 s to connect and 30 s to read; a timeout throws and becomes the
				// connection-failure result.
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(30000);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
				// For an HTTP error status getInputStream throws, so error bodies are never parsed
				// and also end as CONNECTION_FAILED, as does an answer that is not JSON.
				return new JSONObject(new String(readAll(connection.getInputStream()), "UTF-8"));
			}
			finally
			{
				connection.disconnect();
			}
		}
		catch (Throwable t)
		{
			LogHelper.warn(cmd + " failed: " + t);
			// The failure has the same shape as a server reply, with c set to CONNECTION_FAILED,
			// so callers need no separate error path.
			JSONObject failed = new JSONObject();
			// put declares JSONException; with a fixed key it has nothing to fail on.
			try
			{
				failed.put("c", TKException.CONNECTION_FAILED);
			}
			catch (Throwable e)
			{
			}
			return failed;
		}
	}

	/**
	 * Reads to the end into memory and always closes the stream. LoaderTask uses it for whole
	 * downloads, so the entire body must fit in memory.
	 */
	static byte[] readAll(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1)
			{
				bytes.write(buffer, 0, len);
			}
			return bytes.toByteArray();
		}
		finally
		{
			in.close();
		}
	}
}
